/*
 * Lets property animations read and write a view's reveal through its getter and setter, and
 * passes the value straight through in both directions.
 */
package app.reveal;

import android.util.Property;

/**
 * {@link Property} wrapper around {@link CircularRevealView#getRevealInfo()} and {@link
 * CircularRevealView#setRevealInfo(RevealInfo)}.
 */
public final class CircularRevealProperty extends Property<CircularRevealView, RevealInfo> {

    /**
     * Shared instance named "circularReveal", whose values suit CircularRevealEvaluator because
     * both work on RevealInfo.
     */
    public static final CircularRevealProperty REVEAL_PROPERTY =
            new CircularRevealProperty(RevealInfo.class, "circularReveal");

    public CircularRevealProperty(Class<RevealInfo> type, String name) {
        super(type, name);
    }

    @Override
    public final RevealInfo get(CircularRevealView view) {
        return view.getRevealInfo();
    }

    @Override
    public final void set(CircularRevealView view, RevealInfo reveal) {
        view.setRevealInfo(reveal);
    }
}
