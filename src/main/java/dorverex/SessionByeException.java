package dorverex;

/**
 * Thrown by the session client's update once the session has said bye; it ends the client timer.
 */
public class SessionByeException extends Exception {
	public SessionByeException() {
	}
}
