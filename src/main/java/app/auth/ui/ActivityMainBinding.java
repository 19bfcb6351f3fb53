/*
 * Binds the activity_main layout: bind wraps an inflated root, and the constructor looks up each
 * child view by its id once, so callers reach the screen's toolbar, search icons, host list and
 * empty-state layout through final fields.
 */
package app.auth.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.appbar.AppBarLayout;
import com.rallaro.R;

/** View binding of activity_main, the device list of MainActivity. */
public final class ActivityMainBinding implements ViewBinding {
    public final View root;
    public final AppBarLayout appBarLayout;
    public final Toolbar toolbar;
    public final LinearLayout settingsHeader;
    public final TextView topLeftTextView;
    public final ImageView searchIcon;
    public final ImageView searchImageView;
    public final RecyclerView hostListRecyclerView;
    public final LinearLayout emptyStateLayout;

    /**
     * Each lookup searches the tree under root; a view missing from it leaves its field null
     * instead of failing here.
     */
    private ActivityMainBinding(View root) {
        this.root = root;
        appBarLayout = root.findViewById(R.id.appBarLayout);
        toolbar = root.findViewById(R.id.toolbar);
        settingsHeader = root.findViewById(R.id.settingsHeader);
        topLeftTextView = root.findViewById(R.id.topLeftTextView);
        searchIcon = root.findViewById(R.id.searchIcon);
        searchImageView = root.findViewById(R.id.searchImageView);
        hostListRecyclerView = root.findViewById(R.id.hostListRecyclerView);
        emptyStateLayout = root.findViewById(R.id.emptyStateLayout);
    }

    /**
     * The caller passes the root inflated from activity_main; each call builds a new binding, with
     * no caching.
     */
    public static ActivityMainBinding bind(View root) {
        return new ActivityMainBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
