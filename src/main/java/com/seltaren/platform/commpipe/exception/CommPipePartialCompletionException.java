/*
 * Reports an I/O failure that happened after part of the work was done, keeping the underlying
 * exception and the number of bytes completed.
 */
package com.seltaren.platform.commpipe.exception;

public class CommPipePartialCompletionException extends CommPipeException {
	public final Exception cause;
    public final int       completedBytes;
    
    public CommPipePartialCompletionException(Exception cause, int completedBytes){
    	this.cause = cause;
    	this.completedBytes = completedBytes;
    }
    
    /**
     * getMessage stays null here, so this text is built only from the fields.
     */
    public final String toString(){
    	return "CommPipePartialCompletionException: completed "+completedBytes+" bytes.  original exception was ["+cause+"]";
    }
}
