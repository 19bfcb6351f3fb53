/*
 * Reads packets from a CommSession into one reused 8188-byte buffer in an endless loop and never
 * looks at the data. When anything is thrown, it logs the throwable and closes the session.
 */
package com.seltaren.platform.commpipe.link;

import app.welnemex.CommSession;

import app.log.Logger2;

/**
 * Simple thread which continually tries to grab packets from a CommSession.
 */
public class SessionReader implements Runnable {
	public CommSession session;

	public final void run() {
		final CommSession session = this.session;
		try {
			final byte[] packet = new byte[8188];
			while (true) {
				session.readPacket(packet);
			}
		} catch (final Throwable t) {
			Logger2.errorWithCause("SessionReader caught fatal throwable; closing session.", t);
			// A failing close is only logged.
			try {
				session.close();
			} catch (final Throwable t2) {
				Logger2.errorWithCause("SessionReader failed while closing session after fatal throwable.", t2);
			}
		}
	}
}
