package com.rallaro.polaris.attended;

import app.account.DialogClickHandler;

import android.app.Dialog;
import android.os.Bundle;

import com.rallaro.R;

import androidx.appcompat.app.AlertDialog;

import app.session3.SessionManager;

/**
 * EndSessionDialog displays a dialog which asks the user to confirm ending
 * the session.
 */
public final class EndSessionDialog extends Hilt_EndSessionDialog {

    /**
     * used to end the session
     */
    public SessionManager endSessionHandler;

    /**
     * Creates the dialog.
     *
     * @param savedInstanceState The last saved instance state of the Fragment, or null if this is a
     *                           freshly created Fragment.
     * @return The new dialog instance.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireContext throws when the fragment is detached; otherwise it returns the component
        // wrapper from getContext.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.end_session_title);
        builder.setMessage(R.string.end_session_message);
        builder.setPositiveButton(R.string.end_session_button, new DialogClickHandler(this, 1));
        // No dismiss listener, so closing the dialog without the button only dismisses it.
        builder.setOnDismissListener(null);
        return builder.create();
    }
}
