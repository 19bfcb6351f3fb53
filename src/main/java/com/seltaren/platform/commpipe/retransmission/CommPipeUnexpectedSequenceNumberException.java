/*
 * Carries the sequence number that was found and the one that was expected.
 */
package com.seltaren.platform.commpipe.retransmission;

import com.seltaren.platform.commpipe.exception.CommPipeException;

public class CommPipeUnexpectedSequenceNumberException extends CommPipeException {
    public final int expectedSequence;
    public final int foundSequence;

    /**
     * The found value comes first and the expected value second, so swapped arguments would swap
     * the fields.
     */
    public CommPipeUnexpectedSequenceNumberException(int foundSequence, int expectedSequence){
        this.foundSequence = foundSequence;
        this.expectedSequence = expectedSequence;
    }
}
