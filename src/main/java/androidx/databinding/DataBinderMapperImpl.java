package androidx.databinding;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.rallaro.R;

import remotecontrol.RemoteControlBinding;

/**
 * The app's data-binding mapper (the generator puts it in this package): it builds the binding of a
 * layout inflated with data-binding tags, picked by the root's tag. The key-combinations dialog is
 * the only such layout.
 */
public final class DataBinderMapperImpl {
    public Object bind(View root) {
        if (!"layout/dlg_combokeys_0".equals(root.getTag())) {
            throw new IllegalArgumentException("The tag for this layout is unknown: " + root.getTag());
        }
        return new RemoteControlBinding(root,
                (MaterialButton) root.findViewById(R.id.btnAltTabOrCmdTab),
                (MaterialButton) root.findViewById(R.id.btnCtrlAltDelOrShiftCmdQ),
                (MaterialButton) root.findViewById(R.id.btnAndroidF1),
                (MaterialButton) root.findViewById(R.id.btnAndroidF2),
                (MaterialButton) root.findViewById(R.id.btnAndroidF3),
                (MaterialButton) root.findViewById(R.id.btnAndroidF4),
                (MaterialButton) root.findViewById(R.id.btnAndroidF5),
                (MaterialButton) root.findViewById(R.id.btnAndroidF6),
                (MaterialButton) root.findViewById(R.id.btnAndroidF7),
                root.findViewById(R.id.comboKeysForDesktops),
                root.findViewById(R.id.shortcutsForAndroid));
    }
}
