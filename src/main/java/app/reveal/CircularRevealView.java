package app.reveal;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An interface implemented by views that can be revealed in a circular fashion.
 */
public interface CircularRevealView {

    /**
     * buildRevealCache and destroyRevealCache form a pair; each implementation defines what its
     * cache holds.
     */
    void buildRevealCache();

    void destroyRevealCache();

    /**
     * Implementations report whether the revealed content draws fully opaque.
     */
    boolean isRevealOpaque();

    /** Draws the circular reveal on the given canvas. */
    void drawReveal(Canvas canvas);

    /** Gets the {@link RevealInfo} for this view. */
    RevealInfo getRevealInfo();

    /**
     * Animatable property setter that sets the {@link RevealInfo} for this view.
     *
     * @param revealInfo The animation target {@link RevealInfo}.
     * @see #getRevealInfo()
     */
    void setRevealInfo(RevealInfo revealInfo);

    /** Sets a scrim color that should be displayed outside of the reveal. */
    void setCircularRevealScrimColor(int color);

    /** Returns the scrim color displayed outside of the reveal. */
    int getScrimColor();

    /** Sets the overlay {@link Drawable} of the circular reveal. */
    void setCircularRevealOverlayDrawable(Drawable drawable);
}
