/*
 * A CommPipeException, and so an IOException, with an optional message.
 */
package com.seltaren.platform.commpipe.exception;

public class CommPipeEncryptionException extends CommPipeException {

    public CommPipeEncryptionException() {
    }

    public CommPipeEncryptionException(String msg) {
    	super(msg);
    }
}
