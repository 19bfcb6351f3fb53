/*
 * Supplies edge-dependent geometry for a SideSheetBehavior: every method switches on edge, where 0
 * takes the first case and any other value takes the second, and combines the behavior's fields
 * A0, B0, C0, D0 and z0 into sizes, offsets, fractions and margins. Apart from writes to the
 * MarginLayoutParams passed in, nothing is changed; the behavior is only read.
 */
package sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.util2.CommonHelpers;

public final class SideSheetEdgeCallback extends CommonHelpers {
    public final int edge;
    public final SideSheetBehavior behavior;
    public SideSheetEdgeCallback(SideSheetBehavior behavior, int edge) {
        this.edge = edge;
        this.behavior = behavior;
    }
    @Override
    public final int getLayoutFlags(CoordinatorLayout layout) {
        // Edge 0 gives the CoordinatorLayout's left coordinate, any other edge its right
        // coordinate.
        switch (edge) {
            case 0:
                return layout.getLeft();
            default:
                return layout.getRight();
        }
    }
    @Override
    public final int getPeekHeight() {
        switch (edge) {
            case 0:
                return 1;
            default:
                return 0;
        }
    }
    @Override
    public final boolean shouldFlingBy(float velocity) {
        switch (edge) {
            case 0:
                // Edge 0 accepts only positive velocity and the other edge only negative; zero
                // fails on both.
                return velocity > 0;
            default:
                return velocity < 0;
        }
    }
    @Override
    public final boolean canDismissView(View view) {
        switch (edge) {
            case 0:
                // Integer midpoint of size and offset: with A0 100, C0 200 and D0 0, size is 200
                // and offset -100, so (200 + 100) / 2 = 150 and a view whose right is under 150
                // qualifies.
                return view.getRight() < (getSize() - getOffset()) / 2;
            default:
                // With B0 1000, A0 300 and D0 0, size is 700, so a view whose left exceeds (700 +
                // 1000) / 2 = 850 qualifies.
                return view.getLeft() > (getSize() + behavior.B0) / 2;
        }
    }
    @Override
    public final boolean isSwipeGesture(float velocityX, float velocityY) {
        switch (edge) {
            case 0:
                // Both edges use the same test: horizontal speed must beat vertical speed and
                // exceed 500, so (600, 200) passes while (400, 100) and (600, 700) fail.
                return Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 500;
            default:
                return Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 500;
        }
    }
    @Override
    public final boolean shouldSettle(View view, float velocity) {
        switch (edge) {
            case 0:
                // Projects the position by velocity times z0 and compares its absolute value with
                // 0.5; a view at left 0 with zero velocity gives 0 and fails.
                return Math.abs(view.getLeft() + (velocity * behavior.z0)) > 0.5f;
            default:
                return Math.abs(view.getRight() + (velocity * behavior.z0)) > 0.5f;
        }
    }
    @Override
    public final void applyMargin(ViewGroup.MarginLayoutParams params, int margin) {
        switch (edge) {
            case 0:
                params.leftMargin = margin;
                break;
            default:
                params.rightMargin = margin;
                break;
        }
    }
    @Override
    public final void applyMarginPair(ViewGroup.MarginLayoutParams params, int position, int margin) {
        switch (edge) {
            case 0:
                // Writes only when position is at most B0; otherwise the params are left as they
                // were.
                if (position <= behavior.B0) {
                    params.leftMargin = margin;
                }
                break;
            default:
                if (position <= behavior.B0) {
                    // This edge takes the margin from position instead of the margin argument: B0
                    // 1000 and position 800 give a right margin of 200.
                    params.rightMargin = behavior.B0 - position;
                }
                break;
        }
    }
    @Override
    public final int measureMargin(ViewGroup.MarginLayoutParams params) {
        switch (edge) {
            case 0:
                return params.leftMargin;
            default:
                return params.rightMargin;
        }
    }
    @Override
    public final float getFraction(int position) {
        switch (edge) {
            case 0:
                float offset = getOffset();
                // Float division: with offset -100 and size 200, position 50 gives (50 + 100) /
                // (200 + 100) = 0.5.
                return (position - offset) / (getSize() - offset);
            default:
                float right = behavior.B0;
                // right is a float, so this divides in float: B0 1000 and size 700 make position
                // 850 give (1000 - 850) / (1000 - 700) = 0.5; a size equal to B0 makes the divisor
                // 0, giving infinity or NaN rather than an exception.
                return (right - position) / (right - getSize());
        }
    }
    @Override
    public final int getMarginEnd(ViewGroup.MarginLayoutParams params) {
        switch (edge) {
            case 0:
                return params.leftMargin;
            default:
                return params.rightMargin;
        }
    }
    @Override
    public final int getSize() {
        switch (edge) {
            case 0:
                // Both sizes are clamped at 0, so a negative sum or difference yields 0 rather
                // than a negative size.
                return Math.max(0, behavior.C0 + behavior.D0);
            default:
                return Math.max(0, behavior.B0 - behavior.A0 - behavior.D0);
        }
    }
    @Override
    public final int getOffset() {
        switch (edge) {
            case 0:
                return -behavior.A0 - behavior.D0;
            default:
                return behavior.B0;
        }
    }
    @Override
    public final int getMinValue() {
        switch (edge) {
            case 0:
                return behavior.D0;
            default:
                return behavior.B0;
        }
    }
    @Override
    public final int getMaxValue() {
        switch (edge) {
            case 0:
                return -behavior.A0;
            default:
                return getSize();
        }
    }
    @Override
    public final int getViewOffset(View view) {
        switch (edge) {
            case 0:
                return view.getRight() + behavior.D0;
            default:
                return view.getLeft() - behavior.D0;
        }
    }
}
