package app.logging;

public final class ComposeScopeState extends androidx.compose.runtime.a_2 {
    /**
     * Mutable static starting at 4, shared by every instance of the class.
     */
    public static int limit = 4;
}
