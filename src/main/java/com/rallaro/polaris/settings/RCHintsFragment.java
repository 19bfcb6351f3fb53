/*
 * Builds the rc hints dialog: a Material alert with a title, the dlg_rc_hints layout as its body,
 * and an OK button with no listener, which only dismisses the dialog.
 */
package com.rallaro.polaris.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.rallaro.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class RCHintsFragment extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setTitle(R.string.rc_hints_title);
        builder.setPositiveButton(R.string.common_ok, null);
        // Inflated with no parent; setView then places the view inside the dialog.
        View viewInflate = requireActivity().getLayoutInflater().inflate(R.layout.dlg_rc_hints, null);
        builder.setView(viewInflate);
        return builder.create();
    }
}
