/*
 * Fragment that inflates the progress bar layout and attaches a PressClickListener, built with
 * code 0, to the root view so that taps on the overlay reach that listener.
 */
package com.rallaro.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rallaro.R;

import app.ui.PressClickListener;

public class ProgressBarFragment extends
        Fragment {

    public final PressClickListener clickListener =
            new PressClickListener(0);

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // manager adds the view itself.
        View rootView = inflater.inflate(
                R.layout.progressbar_layout,
                container,
                false
        );

        rootView.setOnClickListener(clickListener);

        return rootView;
    }
}
