/*
 * Connection state that carries the retry attempt number given at construction.
 */
package app.websocket;

public final class RetryState extends ConnectionState {
    public final int attempt;

    public RetryState(int i) {
        this.attempt = i;
    }
}
