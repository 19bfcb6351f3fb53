/*
 * Sits above a link; when a read or write through it fails, it replaces the link with a freshly
 * joined copy and throws CommPipeReconnectedException to the caller. Once close has set the
 * volatile closed flag, every read and write fails with a session-closed error instead of
 * reconnecting.
 */
package comm.pipe;

import app.log.Logger2;
import app.util2.CommonHelpers;

import com.seltaren.platform.commpipe.exception.CommPipeException;
import com.seltaren.platform.commpipe.exception.CommPipeReconnectedException;
import com.seltaren.platform.commpipe.exception.CommPipeSessionClosedException;

public final class ReconnectorCommModule extends CommModule {
	public transient volatile boolean closed;


	public ReconnectorCommModule(CommModule commModule) {
		super(commModule);
	}

	@Override
	public final CommModule copy() {
		throw new RuntimeException("Not implemented yet");
	}

	@Override
	public final void close() {
		Thread temp = Logger2.mainThread;
		// Throws and catches to log the caller's stack trace
		try {
			throw new Exception();
		}
		catch (Exception e) {
			CommonHelpers.logError(20,"Someone is trying to close the commpipe", e);
			this.closed = true;
			CommModule commModule = this.next;
			if (commModule != null) {
				commModule.close();
			}
		}
	}

	@Override
	public final void readPacket(Packet packet, Deadline deadline) throws CommPipeException {
		if (this.closed) throw new CommPipeSessionClosedException("Session is closed forever");
		// The link is captured before the call so that reconstructChain can tell whether another
		// thread has already replaced it.
		CommModule link = this.next;
		try {
			link.readPacket(packet, deadline);
		} catch (Exception e) {
			Logger2.logException(e);
			// A failure that follows a concurrent close is not reconnected.
			if (this.closed) throw new CommPipeException("Session is closed forever");

			reconstructChain(link);
			throw new CommPipeReconnectedException();
		}
	}

	@Override
	public final void writePacket(Packet packet, Deadline deadline) throws CommPipeException {
		if (this.closed) throw new CommPipeSessionClosedException("Session is closed forever");
		CommModule link = this.next;
		try {
			link.writePacket(packet, deadline);
		} catch (Exception e) {
			Logger2.logException(e);
			if (this.closed) throw new CommPipeException("Session is closed forever");

			reconstructChain(link);
			throw new CommPipeReconnectedException();
		}
	}

	/**
	 * Replaces the failed link with a rejoined copy. The reader and the writer both come here when
	 * the link fails; the one that comes second finds it replaced already.
	 */
	public final synchronized void reconstructChain(CommModule failed) throws CommPipeException {
		Logger2.info("ReconnectorCommModule.destroyAndReconstructModuleChain() called to fix matters");
		// E.g. reader and writer both fail on link L. The first replaces it with L2; the second
		// then sees that next is L2, not L, and returns without reconnecting.
		boolean reconstructed = this.next != failed;
		while (!reconstructed) {
			Logger2.error("Reconstructing module chain...");
			if (this.closed) {
				throw new CommPipeException("Session is closed forever");
			}
			try {
				CommModule next = this.next.copy();
				try {
					// The old link is closed before the copy joins, and errors from closing are
					// ignored.
					this.next.close();
				} catch (Exception e) {
				}
				next.join();
				// next changes only after join succeeds, so a failed attempt copies the same old
				// module again.
				this.next = next;
				reconstructed = true;
			} catch (CommPipeSessionClosedException e) {
				throw e;
			} catch (Exception e) {
				// Any other failure is retried every 100 ms until the join succeeds, the session
				// closes or the thread is interrupted.
				Logger2.errorWithCause("ReconnectorCommModule.destroyAndReconstructModuleChain() caught", e);
				try {
					Thread.sleep(100L);
				} catch (InterruptedException interruptedException) {
					Thread.currentThread().interrupt();
					throw new CommPipeException("Interrupted while reconstructing module chain");
				}
			}
		}
	}
}
