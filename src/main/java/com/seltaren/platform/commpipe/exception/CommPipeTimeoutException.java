package com.seltaren.platform.commpipe.exception;

/**
 * This exception indicates that a timeout expired before an I/O operation could be completed.
 */
public class CommPipeTimeoutException extends CommPipeException {
}
