package com.ec.sytevio;

/**
 * Thrown when a value can't be written as SyteVio (XML-RPC).
 */
public class SerializationException extends RuntimeException {
    public SerializationException(String message) {
        super(message);
    }
}
