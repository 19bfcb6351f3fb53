/*
 * Websocket event that wraps, in cause, the exception it reports.
 */
package app.websocket;

public final class ErrorEvent extends WebsocketEvent {
    public final Exception cause;

    public ErrorEvent(Exception cause) {
        this.cause = cause;
    }
}
