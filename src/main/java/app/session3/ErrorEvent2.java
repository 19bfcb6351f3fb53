/*
 * Final event type under BaseSessionEvent with no members of its own.
 */
package app.session3;

public final class ErrorEvent2 extends BaseSessionEvent {
}
