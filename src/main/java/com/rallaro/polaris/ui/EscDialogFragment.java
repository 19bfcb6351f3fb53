package com.rallaro.polaris.ui;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * The base of the app's dialog fragments over the remote-control screen (ComboKeysDialogFragment):
 * an AppCompat dialog fragment.
 */
public abstract class EscDialogFragment extends AppCompatDialogFragment {
}
