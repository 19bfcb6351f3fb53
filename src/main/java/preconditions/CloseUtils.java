package preconditions;

/**
 * The check the injected classes make of their state (Hilt's Preconditions.checkState).
 */
public final class CloseUtils {
    private CloseUtils() {}

    public static void checkState(boolean expression, String message) {
        dagger.hilt.internal.Preconditions.checkState(expression, message);
    }
}
