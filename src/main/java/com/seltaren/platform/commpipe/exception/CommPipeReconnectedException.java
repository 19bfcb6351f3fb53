package com.seltaren.platform.commpipe.exception;

/**
 * This exception indicates that the connection was dropped but a new
 * one was successfully created.
 */
public class CommPipeReconnectedException extends CommPipeException {
}
