package com.seltaren.platform.commpipe.exception;

import java.io.IOException;

/**
 * Base class of the comm pipe I/O failures.
 */
public class CommPipeException extends IOException {
    /**
     * The no-argument form leaves the message null.
     */
    public CommPipeException() {
    }

    public CommPipeException(String msg) {
    	super(msg);
    }
}
