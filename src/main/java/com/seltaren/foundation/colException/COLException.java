package com.seltaren.foundation.colException;

/**
 * Unchecked exception that records the name of its origin
 * and an optional wrapped exception.
 */
public class COLException extends RuntimeException {
    public final String origin;
    public Exception cause = null;

    /**
     * The cause is kept in its own field, not passed to super, so Throwable.getCause() stays null
     * and only toString shows it.
     */
    public COLException(Object origin, final String message, final Exception cause) {
        this(origin, message);
        this.cause = cause;
    }
    /**
     * Constructor with original (where exception appear) name and original message 
     */
    public COLException(Object origin, final String message) {
        super(message);
        if (origin instanceof String) {
            this.origin = (String) origin;
        } else {
            // A non-String origin is recorded by its class name; a null origin throws
            // NullPointerException.
            this.origin = origin.getClass().getName();
        }
    }
    /**
     * Gets the description. 
     * @return original name, original text message and class cause description or cause message.
     */
    @Override
    public final String toString() {
        String moreInfo = origin + ": " + getMessage();
        if (cause == null) {
            return moreInfo;
        } else {
            // The cause's text comes first, on its own line, before the origin and message.
            return cause.toString() + "\n" + moreInfo;
        }
    }
}
