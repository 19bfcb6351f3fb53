/*
 * Subclasses androidx.compose.runtime.a_2 without adding or overriding any member.
 */
package app.logging;

public final class ComposeStateHolder extends androidx.compose.runtime.a_2 {
}
