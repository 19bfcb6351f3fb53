/*
 * Acts as a ViewBinding whose getRoot returns the stored root view. ComboKeysDialogFragment has to
 * be a View.OnClickListener, because setClickListener hands it straight to each button's
 * setOnClickListener, so clicks reach the fragment only after that call.
 */
package remotecontrol;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.rallaro.polaris.remotecontrol.ui.ComboKeysDialogFragment;

/**
 * Abstract data binding base for the combo keys layout. It holds nine key buttons and two layouts
 * that are fixed at construction. mFragment is not set by the constructor and stays null until
 * assigned as the click listener, which every key button then reports to.
 */
public abstract class RemoteControlBindingBase implements ViewBinding {
    /**
     * Assigned in the static block instead of at its declaration, so it is not a compile-time
     * constant and other classes read the field rather than inlining 0.
     */
    public static final int DEFAULT_VALUE;
    /**
     * Public and writable, so assigning it directly skips the listener wiring that
     * setClickListener does.
     */
    public ComboKeysDialogFragment mFragment;
    public final View root;
    public final MaterialButton firstKeyButton;
    public final MaterialButton secondKeyButton;
    public final MaterialButton thirdKeyButton;
    public final MaterialButton fourthKeyButton;
    public final MaterialButton fifthKeyButton;
    public final MaterialButton sixthKeyButton;
    public final MaterialButton seventhKeyButton;
    public final MaterialButton eighthKeyButton;
    public final MaterialButton ninthKeyButton;
    public final LinearLayout comboKeysForDesktops;
    public final LinearLayout shortcutsForAndroid;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Stores every view as given without null checks; a null key button only fails later, with a
     * NullPointerException inside setClickListener.
     */
    public RemoteControlBindingBase(View root, MaterialButton firstKeyButton, MaterialButton secondKeyButton,
                                    MaterialButton thirdKeyButton, MaterialButton fourthKeyButton,
                                    MaterialButton fifthKeyButton, MaterialButton sixthKeyButton,
                                    MaterialButton seventhKeyButton, MaterialButton eighthKeyButton,
                                    MaterialButton ninthKeyButton, LinearLayout comboKeysForDesktops,
                                    LinearLayout shortcutsForAndroid) {
        this.root = root;
        this.firstKeyButton = firstKeyButton;
        this.secondKeyButton = secondKeyButton;
        this.thirdKeyButton = thirdKeyButton;
        this.fourthKeyButton = fourthKeyButton;
        this.fifthKeyButton = fifthKeyButton;
        this.sixthKeyButton = sixthKeyButton;
        this.seventhKeyButton = seventhKeyButton;
        this.eighthKeyButton = eighthKeyButton;
        this.ninthKeyButton = ninthKeyButton;
        this.comboKeysForDesktops = comboKeysForDesktops;
        this.shortcutsForAndroid = shortcutsForAndroid;
    }

    @Override
    public View getRoot() {
        // Returns the stored root without inflating or looking anything up.
        return root;
    }

    public ComboKeysDialogFragment getClickListener() {
        return mFragment;
    }

    public void setClickListener(ComboKeysDialogFragment fragment) {
        // Set before the loop, so if a button throws partway, mFragment already holds the new
        // fragment while the remaining buttons keep their old listener.
        mFragment = fragment;
        // Only the nine key buttons get the listener; the two LinearLayouts are left alone.
        // Passing null clears the listener on all nine, since setOnClickListener(null) removes it.
        for (View button : new View[]{firstKeyButton, secondKeyButton, thirdKeyButton, fourthKeyButton,
                fifthKeyButton, sixthKeyButton, seventhKeyButton, eighthKeyButton, ninthKeyButton}) {
            button.setOnClickListener(fragment);
        }
    }
}
