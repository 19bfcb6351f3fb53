package remotecontrol;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.rallaro.polaris.remotecontrol.ui.InputConnectionRelayer;
import com.rallaro.polaris.remotecontrol.ui.RemoteViewRenderer;

import binding.Acceptor;

/**
 * View binding for the remote control screen. It holds one reference per view, all assigned once
 * in the constructor and never reassigned.
 */
public final class RemoteControlViewBinding implements Acceptor {
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final LinearLayout linearLayout;
    @NonNull
    public final RelativeLayout relativeLayout;
    @NonNull
    public final Button button1;
    @NonNull
    public final Button button2;
    @NonNull
    public final Button button3;
    @NonNull
    public final Button button4;
    @NonNull
    public final Button button5;
    @NonNull
    public final Button button6;
    @NonNull
    public final Button button7;
    @NonNull
    public final Button button8;
    @NonNull
    public final Button button9;
    @NonNull
    public final Button button10;
    @NonNull
    public final Button button11;
    @NonNull
    public final Button button12;
    @NonNull
    public final Button button13;
    @NonNull
    public final Button button14;
    @NonNull
    public final Button button15;
    @NonNull
    public final Button button16;
    @NonNull
    public final Button button17;
    @NonNull
    public final Button button18;
    @NonNull
    public final Button button19;
    /**
     * imageButton1 sits between button19 and button20 in both field and parameter order. Keep that
     * position when adding or removing buttons, or every later argument shifts.
     */
    @NonNull
    public final ImageButton imageButton1;
    @NonNull
    public final Button button20;
    @NonNull
    public final Button button21;
    @NonNull
    public final Button button22;
    @NonNull
    public final Button button23;
    @NonNull
    public final Button button24;
    @NonNull
    public final Button button25;
    @NonNull
    public final Button button26;
    @NonNull
    public final Button button27;
    @NonNull
    public final Button button28;
    @NonNull
    public final Button button29;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ImageButton imageButton2;
    @NonNull
    public final ImageButton imageButton3;
    @NonNull
    public final ImageButton imageButton4;
    @NonNull
    public final ImageButton imageButton5;
    @NonNull
    public final ImageButton imageButton6;
    @NonNull
    public final ImageButton imageButton7;
    @NonNull
    public final ImageButton imageButton8;
    @NonNull
    public final ImageButton imageButton9;
    @NonNull
    public final ImageButton imageButton10;
    @NonNull
    public final InputConnectionRelayer inputConnectionRelayer;
    @Nullable
    public final View view;
    @NonNull
    public final ImageButton imageButton11;
    @NonNull
    public final ComposeView composeView;
    @NonNull
    public final ImageButton imageButton12;
    @NonNull
    public final LinearLayout linearLayout2;
    @NonNull
    public final RelativeLayout relativeLayout2;
    @NonNull
    public final LinearLayout linearLayout3;
    @NonNull
    public final ToggleButton toggleButton1;
    @NonNull
    public final ToggleButton toggleButton2;
    @NonNull
    public final ToggleButton toggleButton3;
    @NonNull
    public final ToggleButton toggleButton4;
    @NonNull
    public final ToggleButton toggleButton5;
    @NonNull
    public final ToggleButton toggleButton6;
    @NonNull
    public final ConstraintLayout constraintLayout;
    @NonNull
    public final LinearLayout linearLayout4;

    /**
     * Declared last among the fields, but the constructor takes it between relativeLayout2 and
     * linearLayout3.
     */
    @NonNull
    public final RemoteViewRenderer remoteViewRenderer;

    public RemoteControlViewBinding(@NonNull ConstraintLayout rootLayout,
                                    @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout linearLayout,
                                    @NonNull RelativeLayout relativeLayout, @NonNull Button button1,
                                    @NonNull Button button2, @NonNull Button button3, @NonNull Button button4,
                                    @NonNull Button button5, @NonNull Button button6, @NonNull Button button7,
                                    @NonNull Button button8, @NonNull Button button9, @NonNull Button button10,
                                    @NonNull Button button11, @NonNull Button button12, @NonNull Button button13,
                                    @NonNull Button button14, @NonNull Button button15, @NonNull Button button16,
                                    @NonNull Button button17, @NonNull Button button18, @NonNull Button button19,
                                    @NonNull ImageButton imageButton1, @NonNull Button button20, @NonNull Button button21,
                                    @NonNull Button button22, @NonNull Button button23, @NonNull Button button24,
                                    @NonNull Button button25, @NonNull Button button26, @NonNull Button button27,
                                    @NonNull Button button28, @NonNull Button button29, @NonNull ImageView imageView,
                                    @NonNull ImageButton imageButton2, @NonNull ImageButton imageButton3,
                                    @NonNull ImageButton imageButton4, @NonNull ImageButton imageButton5,
                                    @NonNull ImageButton imageButton6, @NonNull ImageButton imageButton7,
                                    @NonNull ImageButton imageButton8, @NonNull ImageButton imageButton9,
                                    @NonNull ImageButton imageButton10, @NonNull InputConnectionRelayer inputConnectionRelayer,
                                    @Nullable View view, @NonNull ImageButton imageButton11, @NonNull ComposeView composeView,
                                    @NonNull ImageButton imageButton12, @NonNull LinearLayout linearLayout2,
                                    @NonNull RelativeLayout relativeLayout2, @NonNull RemoteViewRenderer remoteViewRenderer, @NonNull LinearLayout linearLayout3,
                                    @NonNull ToggleButton toggleButton1, @NonNull ToggleButton toggleButton2,
                                    @NonNull ToggleButton toggleButton3, @NonNull ToggleButton toggleButton4,
                                    @NonNull ToggleButton toggleButton5, @NonNull ToggleButton toggleButton6,
                                    @NonNull ConstraintLayout constraintLayout,
                                    @NonNull LinearLayout linearLayout4) {
        super();

        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.linearLayout = linearLayout;
        this.relativeLayout = relativeLayout;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.button5 = button5;
        this.button6 = button6;
        this.button7 = button7;
        this.button8 = button8;
        this.button9 = button9;
        this.button10 = button10;
        this.button11 = button11;
        this.button12 = button12;
        this.button13 = button13;
        this.button14 = button14;
        this.button15 = button15;
        this.button16 = button16;
        this.button17 = button17;
        this.button18 = button18;
        this.button19 = button19;
        this.imageButton1 = imageButton1;
        this.button20 = button20;
        this.button21 = button21;
        this.button22 = button22;
        this.button23 = button23;
        this.button24 = button24;
        this.button25 = button25;
        this.button26 = button26;
        this.button27 = button27;
        this.button28 = button28;
        this.button29 = button29;
        this.imageView = imageView;
        this.imageButton2 = imageButton2;
        this.imageButton3 = imageButton3;
        this.imageButton4 = imageButton4;
        this.imageButton5 = imageButton5;
        this.imageButton6 = imageButton6;
        this.imageButton7 = imageButton7;
        this.imageButton8 = imageButton8;
        this.imageButton9 = imageButton9;
        this.imageButton10 = imageButton10;
        this.inputConnectionRelayer = inputConnectionRelayer;
        this.view = view;
        this.imageButton11 = imageButton11;
        this.composeView = composeView;
        this.imageButton12 = imageButton12;
        this.linearLayout2 = linearLayout2;
        this.relativeLayout2 = relativeLayout2;
        this.remoteViewRenderer = remoteViewRenderer;
        this.linearLayout3 = linearLayout3;
        this.toggleButton1 = toggleButton1;
        this.toggleButton2 = toggleButton2;
        this.toggleButton3 = toggleButton3;
        this.toggleButton4 = toggleButton4;
        this.toggleButton5 = toggleButton5;
        this.toggleButton6 = toggleButton6;
        this.constraintLayout = constraintLayout;
        this.linearLayout4 = linearLayout4;
    }

    /**
     * A final field declared after the constructor. This is legal because the constructor assigns
     * it before returning.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Returns rootLayout, the first constructor argument, not contentLayout.
     */
    @NonNull
    @Override
    public final View getRoot() {
        return rootLayout;
    }
}
