package app.computerlist;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rallaro.R;

/**
 * The tablet no-computers screen (built by the ComputerListController given as owner): kind 0 is
 * the demo video text, kind 1 the demo image. Both open the product's web page.
 */
public final class DemoLinkListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public DemoLinkListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        Uri uri = Uri.parse("http://" + view.getContext().getString(R.string.g2P_URL));
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
