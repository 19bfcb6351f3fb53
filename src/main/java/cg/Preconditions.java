package cg;

/**
 * The check the injected classes make of their state (Hilt's Preconditions.checkState).
 */
public final class Preconditions {
    private Preconditions() {}

    public static void checkState(boolean expression, String message) {
        dagger.hilt.internal.Preconditions.checkState(expression, message);
    }
}
