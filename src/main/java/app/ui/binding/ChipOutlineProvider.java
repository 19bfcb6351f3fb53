/*
 * Supplies a view outline from one of three targets, picked by the kind given at construction.
 * Kind 0 reads a Chip's w0 drawable, kind 1 a RoundRectClipDelegate and any other kind a
 * PathClipDelegate. The target's type must match the kind, or the cast in getOutline throws
 * ClassCastException.
 */
package app.ui.binding;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

import common.PathClipDelegate;
import common.RoundRectClipDelegate;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    /**
     * Selects the branch in getOutline: 0 for a Chip, 1 for a rounded rect, anything else for a
     * path.
     */
    public final int kind;
    public final Object target;

    public ChipOutlineProvider(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        switch (this.kind) {
            case 0:
                ChipContentDrawable chipDrawable = ((Chip) this.target).w0;
                if (chipDrawable != null) {
                    chipDrawable.getOutline(outline);
                    return;
                } else {
                    // Without a drawable the outline is made fully transparent instead of being
                    // left unset.
                    outline.setAlpha(0.0f);
                    return;
                }
            case 1:
                RoundRectClipDelegate shape = (RoundRectClipDelegate) this.target;
                // Nothing is set when there is no shape model or the bounds are empty, so the
                // outline stays as passed in.
                if (shape.shapeModel != null && !shape.bounds.isEmpty()) {
                    RectF bounds = shape.bounds;
                    // Float bounds are truncated to ints, while the corner radius keeps its float
                    // value.
                    outline.setRoundRect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom, shape.cornerRadius);
                    return;
                }
                return;
            default:
                Path path = ((PathClipDelegate) this.target).path;
                // An empty path is skipped and leaves the outline unchanged.
                if (!path.isEmpty()) {
                    outline.setPath(path);
                    return;
                }
                return;
        }
    }
}
