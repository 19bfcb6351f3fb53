/*
 * Empty SessionEvent subtype that CancelEvent, ErrorEvent2 and FinishEvent extend.
 */
package app.session3;

public class BaseSessionEvent extends SessionEvent {
}
