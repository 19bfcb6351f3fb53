package store;

import java.util.Vector;

/**
 * The agent's queue of chat text to send: append adds, get waits for the oldest. A null item asks
 * for a request without text.
 */
public final class LogWriter {
	public Object pending;
	private final Vector<String> items = new Vector<>();

	public synchronized void append(String text) {
		items.addElement(text);
		notifyAll();
	}

	public synchronized String get() {
		while (items.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				// the agent ends the push thread by appending, not by interrupting
			}
		}
		String item = items.firstElement();
		items.removeElementAt(0);
		pending = item;
		return item;
	}
}
