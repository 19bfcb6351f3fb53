/*
 * Concrete combo-keys binding that passes its root, nine key buttons and two layouts unchanged to
 * RemoteControlBindingBase, adding a class-wide id table and lifecycle-owner and dirty-flag fields
 * of its own.
 */
package remotecontrol;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.button.MaterialButton;
import com.rallaro.R;

public final class RemoteControlBinding extends RemoteControlBindingBase  {
    /**
     * Filled once during class initialization, mapping the comboKeysForDesktops and
     * shortcutsForAndroid ids to 10 and 11.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.comboKeysForDesktops, 10);
        sViewsWithIds.put(R.id.shortcutsForAndroid, 11);
    }
    /**
     * Starts null, and mDirtyFlags starts at 0; the constructor sets neither.
     */
    public LifecycleOwner mLifecycleOwner;
    public long mDirtyFlags ;
    public RemoteControlBinding(View root, MaterialButton firstKeyButton, MaterialButton secondKeyButton,
                                MaterialButton thirdKeyButton, MaterialButton fourthKeyButton,
                                MaterialButton fifthKeyButton, MaterialButton sixthKeyButton,
                                MaterialButton seventhKeyButton, MaterialButton eighthKeyButton,
                                MaterialButton ninthKeyButton, LinearLayout comboKeysForDesktops,
                                LinearLayout shortcutsForAndroid) {
        // Every argument is forwarded in the same order, so this parameter list must track the
        // base constructor's.
        super(root, firstKeyButton, secondKeyButton, thirdKeyButton, fourthKeyButton, fifthKeyButton,
                sixthKeyButton, seventhKeyButton, eighthKeyButton, ninthKeyButton, comboKeysForDesktops,
                shortcutsForAndroid);
    }
}
