package androidx.databinding;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.rallaro.R;

import remotecontrol.RemoteControlBinding;

/**
 * The app's binding mapper (data binding generates it in this package): it binds an inflated
 * layout's views to the layout's binding class. The app binds one layout this way, dlg_combokeys.
 */
public final class DataBinderMapperImpl {
    /** The binding of a dlg_combokeys root; its key buttons in id order, as the binding takes them. */
    public RemoteControlBinding bind(View root) {
        return new RemoteControlBinding(root,
                (MaterialButton) root.findViewById(R.id.btnAltTabOrCmdTab),
                (MaterialButton) root.findViewById(R.id.btnAndroidF1),
                (MaterialButton) root.findViewById(R.id.btnAndroidF2),
                (MaterialButton) root.findViewById(R.id.btnAndroidF3),
                (MaterialButton) root.findViewById(R.id.btnAndroidF4),
                (MaterialButton) root.findViewById(R.id.btnAndroidF5),
                (MaterialButton) root.findViewById(R.id.btnAndroidF6),
                (MaterialButton) root.findViewById(R.id.btnAndroidF7),
                (MaterialButton) root.findViewById(R.id.btnCtrlAltDelOrShiftCmdQ),
                (LinearLayout) root.findViewById(R.id.comboKeysForDesktops),
                (LinearLayout) root.findViewById(R.id.shortcutsForAndroid));
    }
}
