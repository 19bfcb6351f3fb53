package com.quamevio.viewer;

/**
 * One input for the host, as InputEventForwarder writes it: action 1 key down, 2 key up (code,
 * flags), 3 pointer (x, y, flags = buttons and modifiers, value = wheel), 6 Ctrl+Alt+Del.
 */
public class InputCommand {
	public int action;
	public int code;
	public int flags;
	public int x;
	public int y;
	public int value;

	public final void reset() {
		action = 0;
		code = 0;
		flags = 0;
		x = 0;
		y = 0;
		value = 0;
	}
}
