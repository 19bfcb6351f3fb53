/*
 * Lets property animations read and write a view's scrim color as a boxed Integer.
 */
package app.reveal;

import android.util.Property;

/**
 * {@link Property} wrapper around {@link CircularRevealView#getScrimColor()} and {@link
 * CircularRevealView#setCircularRevealScrimColor(int)}.
 */
public final class ScrimColorProperty extends Property<CircularRevealView, Integer> {

    /**
     * Shared instance named "circularRevealScrimColor".
     */
    public static final ScrimColorProperty SCRIM_COLOR_PROPERTY =
            new ScrimColorProperty(Integer.class, "circularRevealScrimColor");

    public ScrimColorProperty(Class<Integer> type, String name) {
        super(type, name);
    }

    @Override
    public final Integer get(CircularRevealView view) {
        return view.getScrimColor();
    }

    @Override
    public final void set(CircularRevealView view, Integer color) {
        // Unboxing a null color throws NullPointerException before the view is reached.
        view.setCircularRevealScrimColor(color);
    }
}
