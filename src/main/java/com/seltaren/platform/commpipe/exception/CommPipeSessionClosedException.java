package com.seltaren.platform.commpipe.exception;

/**
 * Thrown when a comm pipe session is used after it was closed.
 */
public class CommPipeSessionClosedException extends IllegalStateException {
	/**
	 * Unchecked, unlike CommPipeException, since it extends IllegalStateException.
	 */
	public CommPipeSessionClosedException() {
		super();
	}

	public CommPipeSessionClosedException(String msg) {
		super(msg);
	}
}
