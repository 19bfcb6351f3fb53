package messages;

/**
 * Why a session ended: the exit code handed to the error listeners (1-13) and the text shown.
 */
public final class ExitMessage {
	public final int code;
	public final String text;

	public ExitMessage(int code, String text) {
		this.code = code;
		this.text = text;
	}
}
