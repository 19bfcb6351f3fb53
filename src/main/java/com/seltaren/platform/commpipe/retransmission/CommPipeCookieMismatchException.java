package com.seltaren.platform.commpipe.retransmission;

import com.seltaren.platform.commpipe.exception.CommPipeException;

/**
 * This exception is thown when a mismatch of cookies id detected.
 * we send cookie together with "sync" pakage and this exception is thrown if sync package received cookie is not the same.
 */
public class CommPipeCookieMismatchException extends CommPipeException {
}
