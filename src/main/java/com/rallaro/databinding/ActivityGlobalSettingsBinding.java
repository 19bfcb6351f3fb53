/*
 * Inflates the global settings layout and keeps its toolbar, back image, fragment container and
 * Compose progress view, each looked up once by id, so callers read fields instead of searching
 * the view tree.
 */
package com.rallaro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import com.rallaro.R;

/** View binding of activity_global_settings, the screen of GlobalSettingsActivity. */
public final class ActivityGlobalSettingsBinding implements ViewBinding {
    public final View root;
    public final Toolbar toolbar;
    public final ImageView topLeftBackImageView;
    public final FrameLayout fragmentContainerView;
    public final ComposeView composeViewProgressBar;

    /**
     * Private, so inflate is the only way to build one.
     */
    private ActivityGlobalSettingsBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        topLeftBackImageView = root.findViewById(R.id.topLeftBackImageView);
        fragmentContainerView = root.findViewById(R.id.fragmentContainerView);
        composeViewProgressBar = root.findViewById(R.id.composeViewProgressBar);
    }

    /**
     * The layout is inflated with no parent and left unattached, so the caller must hand getRoot()
     * to setContentView or add it to a parent.
     */
    public static ActivityGlobalSettingsBinding inflate(LayoutInflater inflater) {
        return new ActivityGlobalSettingsBinding(inflater.inflate(R.layout.activity_global_settings, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
