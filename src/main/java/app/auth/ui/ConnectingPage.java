/*
 * Auth step used by the connecting dialog. Confirm does nothing, the ConnectingName view shows the
 * title or blank for null and is skipped if absent, and a step result either shows progress and
 * advances or aborts.
 */
package app.auth.ui;

import android.content.Context;
import android.widget.TextView;

import com.rallaro.R;
import app.auth.AuthStep;

public final class ConnectingPage extends AuthStep
{
    //used to maintain the current context of the dialog
    public Context context;

    @Override
    public final void onConfirm() {}

    @Override
    public final void setHeader(String title)
    {
        TextView header = (TextView)dialog.findViewById(R.id.ConnectingName);
        if (header != null)
            header.setText(title!=null ? title : "");
    }

    @Override
    public final void onStepResult(boolean cont)
    {
        if (cont)
        {
            showProgress();
            advance();
        }
        else
        {
            abortStep();
        }
    }
}
