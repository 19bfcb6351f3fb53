/*
 * Final SessionEvent subtype with no members of its own.
 */
package app.session3;

public final class StopEvent extends SessionEvent {
}
