/*
 * Exposes a Chip to accessibility services as two virtual views: id 0 for the chip body and id 1
 * for its close icon. Hit testing, the visible-view list, node population and click actions all
 * use the same two ids. Id 1 is only listed, hit or described as a close icon while e() holds and
 * the RectF from c() gives its bounds. Clicks on id 1 go to the chip's z0 listener instead of the
 * chip's own performClick. Keyboard focus on id 1 is stored in F0 so the chip can redraw.
 */
package app.ui.binding;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.j_2;

import com.google.android.material.chip.Chip;
import com.rallaro.R;

import java.util.ArrayList;

import touch.VirtualViewHelper;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    /**
     * Chip that every callback reads; the constructor's second argument only goes to the
     * superclass.
     */
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip view) {
        super(view);
        this.chip = chip;
    }

    @Override
    public final int getVirtualViewAt(float x, float y) {
        Chip target = this.chip;
        Rect emptyBounds = Chip.P0;
        // A point maps to id 1 only when e() is true and the point lies inside c()'s rect. Every
        // other point, including all points while e() is false, maps to 0, the chip body.
        return target.e() && this.chip.c().contains(x, y) ? 1 : 0;
    }

    @Override
    public final void getVisibleVirtualViews(ArrayList arrayList) {
        // Id 0 is always listed first, so the chip body is reported even when the close icon is
        // absent.
        arrayList.add(0);
        Chip target = this.chip;
        Rect emptyBounds = Chip.P0;
        if (target.e()) {
            ChipContentDrawable drawable = target.w0;
            // The close icon is only exposed when it is shown and clickable.
            if (drawable != null && drawable.closeIconVisible && target.z0 != null) {
                arrayList.add(1);
            }
        }

    }

    @Override
    public final boolean onPerformActionForVirtualView(int i, int action, Bundle arguments) {
        boolean handled = false;
        // 16 is AccessibilityNodeInfo.ACTION_CLICK. Other actions, and ids other than 0 and 1,
        // return false.
        if (action == 16) {
            Chip target = this.chip;
            if (i == 0) {
                return target.performClick();
            }

            if (i == 1) {
                // 0 is SoundEffectConstants.CLICK. The sound plays even when no listener is set,
                // and in that case the method still returns false.
                target.playSoundEffect(0);
                View.OnClickListener listener = target.z0;
                if (listener != null) {
                    listener.onClick(target);
                    handled = true;
                }

                // When L0 is set, an event of type 1 is sent for virtual view 1 through K0,
                // whether or not a listener ran.
                if (target.L0) {
                    target.K0.sendEventForVirtualView(1, 1);
                }

                return handled;
            }
        }

        return false;
    }

    @Override
    public final void onPopulateNodeForHost(j_2 node) {
        Chip target = this.chip;
        ChipContentDrawable drawable = target.w0;
        boolean checkable;
        // The host node is only checkable when a drawable exists and reports itself checkable. A
        // null w0 gives false.
        if (drawable != null && drawable.checkable) {
            checkable = true;
        } else {
            checkable = false;
        }

        node.a.setCheckable(checkable);
        node.k(target.isClickable());
        node.j(target.getAccessibilityClassName());
        node.p(target.getText());
    }

    @Override
    public final void onPopulateNodeForVirtualView(int i, j_2 node) {
        AccessibilityNodeInfo info = node.a;
        Rect bounds;
        // Any id other than 1 gets an empty description and the P0 rect as bounds.
        if (i != 1) {
            node.n("");
            bounds = Chip.P0;
            info.setBoundsInParent(bounds);
        } else {
            Chip target = this.chip;
            ChipContentDrawable drawable = target.w0;
            SpannableStringBuilder description;
            if (drawable != null) {
                description = drawable.closeIconContentDescription;
            } else {
                description = null;
            }

            if (description != null) {
                node.n(description);
            } else {
                // Without an explicit close-icon description, the chip text is put into a string
                // resource and trimmed. Empty or null text is passed as "", so the trim drops the
                // blank left where the text would go.
                CharSequence text = target.getText();
                CharSequence label;
                if (TextUtils.isEmpty(text)) {
                    label = "";
                } else {
                    label = text;
                }

                String contentDescription = target.getContext().getString(R.string.mtrl_chip_close_icon_content_description, label).trim();
                node.n(contentDescription);
            }

            RectF closeIconBounds = target.c();
            bounds = target.M0;
            // The float bounds are truncated into the reused M0 rect, e.g. (10.7, 2.3, 30.9, 20.5)
            // becomes (10, 2, 30, 20).
            bounds.set((int) closeIconBounds.left, (int) closeIconBounds.top, (int) closeIconBounds.right, (int) closeIconBounds.bottom);
            info.setBoundsInParent(bounds);
            node.b(androidx.core.view.accessibility.e_2.ACTION_CLICK);
            info.setEnabled(target.isEnabled());
        }

    }

    @Override
    public final void onVirtualViewKeyboardFocusChanged(int virtualViewId, boolean hasFocus) {
        // Only the close icon tracks focus: F0 stores it, and refreshDrawableState lets the chip's
        // drawables pick up the change.
        if (virtualViewId == 1) {
            Chip target = this.chip;
            target.F0 = hasFocus;
            target.refreshDrawableState();
        }

    }
}
