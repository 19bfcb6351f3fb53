/*
 * Writes the same 8188-byte buffer, which stays all zeros, to a CommSession in an endless loop
 * with a 10 ms pause after each write. When anything is thrown, it logs the throwable and closes
 * the session.
 */
package com.seltaren.platform.commpipe.link;

import app.welnemex.CommSession;

import app.log.Logger2;

/**
 * Simple thread which continually tries to send packets to a CommSession.
 */
public class SessionWriter implements Runnable {
	public CommSession session;

	public final void run() {
		final CommSession session = this.session;
		try {
			final byte[] packet = new byte[8188];
			while (true) {
				session.writePacket(packet);
				try {
                    // An interrupt only cuts this pause short and is swallowed, so it never stops
                    // the loop.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
			}

		} catch (final Throwable t) {
			Logger2.errorWithCause("SessionWriter caught fatal throwable; closing session.", t);
			try {
				session.close();
			} catch (final Throwable t2) {
				Logger2.errorWithCause("SessionWriter failed while closing session after fatal throwable.", t2);
			}
		}
	}
}
