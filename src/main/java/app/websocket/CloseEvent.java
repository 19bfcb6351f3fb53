/*
 * Websocket event that carries the close code and reason given at construction.
 */
package app.websocket;

public final class CloseEvent extends WebsocketEvent {
    public final int code;
    public final String reason;

    public CloseEvent(int i, String str) {
        this.code = i;
        this.reason = str;
    }
}
