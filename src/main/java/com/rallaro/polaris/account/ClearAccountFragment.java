package com.rallaro.polaris.account;

import app.account.AccountManager;
import app.account.DialogClickHandler;
import accounts.ClearAccountDismissListener;

import android.app.Dialog;
import android.os.Bundle;

import com.rallaro.R;

import androidx.appcompat.app.AlertDialog;

/**
 * ClearAccountFragment displays a dialog which asks the user to confirm
 * clearing the account with an OK button.
 */
public final class ClearAccountFragment extends Hilt_ClearAccountFragment {

    /**
     * used to clear the account
     */
    public AccountManager account;

    /**
     * Creates the dialog.
     *
     * @param savedInstanceState The last saved instance state of the Fragment, or null if this is a
     *                           freshly created Fragment.
     * @return The new dialog instance.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireContext throws when the fragment is not attached; the context it returns is the
        // component wrapper from getContext.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.clear_account_message);
        // Only a positive button is set, so confirming is the only button action.
        builder.setPositiveButton(R.string.common_ok, new DialogClickHandler(this, 0));
        // Runs on every dismissal, including the one after OK.
        builder.setOnDismissListener(new ClearAccountDismissListener());
        return builder.create();
    }
}
