/*
 * Holds sent packets until they are acknowledged, numbering them with sequence numbers that wrap
 * at 128. items keeps every unacknowledged packet in order. currentIndex counts how many have been
 * handed out by readPacket. currentSeq is the number the next added packet must carry. addPacket
 * blocks while the window is full, readPacket blocks until an unread packet exists and returns its
 * number, and registerPacketDelivered drops acknowledged packets from the front and wakes both
 * kinds of waiter. stateLock guards the shared counters, while spaceLock and dataLock are used
 * only for waiting and notifying. getFirstOutstandingSeq reports the oldest unacknowledged number,
 * or 127 until a delivery has been registered.
 */
package retransmission;

import app.log.Logger2;
import app.util.HelperUtils;

import comm.pipe.Deadline;
import comm.pipe.Packet;

import com.seltaren.platform.commpipe.exception.CommPipeException;
import com.seltaren.platform.commpipe.exception.CommPipeTimeoutException;
import com.seltaren.platform.commpipe.retransmission.CommPipeUnexpectedSequenceNumberException;

import common.SequenceMath;

import java.util.Vector;

public final class RetransmitWindow {
    /**
     * One shared instance is thrown for every timeout, so its stack trace is the one captured when
     * the class was initialised.
     */
    public static final CommPipeTimeoutException timeoutException = new CommPipeTimeoutException();
    public boolean hasRegistered = false;
    public final Vector items = new Vector();
    public int currentIndex = 0;
    public int currentSeq = 0;
    /**
     * Largest number of unacknowledged packets addPacket waits for room under.
     */
    public final int windowSize;
    public final Object spaceLock;
    public final Object dataLock;
    public final Object stateLock;
    public transient boolean delivered;
    public final SequenceMath sequenceMath;

    public RetransmitWindow(int size) {
        this.windowSize = size;
        this.spaceLock = new Object();
        this.dataLock = new Object();
        this.stateLock = new Object();
        this.delivered = false;
        this.sequenceMath = new SequenceMath(11);
    }

    public final void addPacket(Packet aPacket, Deadline aDeadline, int seqNum) throws CommPipeTimeoutException, CommPipeUnexpectedSequenceNumberException {
        try {
            Object obj = this.spaceLock;
            synchronized (obj) {
                // Each round waits on spaceLock for at most the time clampTimeout(100) returns,
                // then rechecks both the size and the deadline.
                while (!(this.items.size() < this.windowSize) && !aDeadline.isExpired()) {
                    int timeout = aDeadline.clampTimeout(100);
                    this.spaceLock.wait((long) timeout);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt only ends the wait with a debug log; the method then goes on to the
            // checks below.
            Logger2.debug("RetransmitWindow.waitUntilSpaceAvailable() interrupted.");
        }
        // A timeout is raised only when the window is still full and the deadline has passed.
        if (this.items.size() >= this.windowSize && aDeadline.isExpired()) {
            throw timeoutException;
        }
        synchronized (this.stateLock) {
            // Packets must arrive in exact sequence order. A mismatch throws with the given and
            // expected numbers and leaves the window unchanged.
            if (seqNum != this.currentSeq) {
                throw new CommPipeUnexpectedSequenceNumberException(seqNum, this.currentSeq);
            }
            this.items.addElement(aPacket);
            SequenceMath math = this.sequenceMath;
            int nextSeq = this.currentSeq + 1;
            math.getClass();
            // Sequence numbers wrap around at 128.
            this.currentSeq = nextSeq % 128;
            synchronized (this.dataLock) {
                // Wakes one reader waiting in readPacket for the packet just added.
                this.dataLock.notify();
            }
        }
    }

    public final int readPacket(Packet aPacket, Deadline aSelector) throws CommPipeException {
        try {
            Object obj = this.dataLock;
            synchronized (obj) {
                // Waits on dataLock until an item exists past currentIndex, that is, one not yet
                // read, or the deadline passes.
                while (!(this.items.size() > 0 && this.items.size() > this.currentIndex) && !aSelector.isExpired()) {
                    int timeout = aSelector.clampTimeout(Integer.MAX_VALUE);
                    this.dataLock.wait((long) timeout);
                }
            }
        } catch (InterruptedException e) {
            Logger2.debug("RetransmitWindow.waitUntilNotEmpty() interrupted.");
        }
        // Times out if nothing is unread once the wait has ended.
        if (!(this.items.size() > 0 && this.items.size() > this.currentIndex)) {
            throw timeoutException;
        }
        int seq;
        synchronized (this.stateLock) {
            Packet holdaMyPacket = (Packet) this.items.elementAt(this.currentIndex);
            int packetSize = holdaMyPacket.length;
            // An oversized packet throws before currentIndex moves, so the same packet is offered
            // again on the next read.
            if (packetSize > aPacket.maxLength) {
                throw new CommPipeException("Insufficient space in destination packet. (" + holdaMyPacket.length + " needed, " + aPacket.maxLength + " available)");
            }
            System.arraycopy(holdaMyPacket.data, holdaMyPacket.offset, aPacket.data, aPacket.offset, packetSize);
            aPacket.length = holdaMyPacket.length;
            SequenceMath math = this.sequenceMath;
            int itemFirstSeq = this.currentSeq;
            int outstanding = this.items.size() - this.currentIndex;
            math.getClass();
            // Counts back from currentSeq by the number of unread items, modulo 128. With
            // currentSeq 2, five items and currentIndex 1, outstanding is 4 and the result is (130
            // - 4) % 128 = 126. That is the number of items[1], since items[0] was 125.
            if (itemFirstSeq >= outstanding) {
                seq = (itemFirstSeq - outstanding) % 128;
            } else {
                int wrappedSeq = itemFirstSeq + 128;
                seq = (wrappedSeq - outstanding) % 128;
            }
            ++this.currentIndex;
        }
        synchronized (this.spaceLock) {
            // Wakes one producer waiting in addPacket to recheck the window; reading itself
            // removes nothing.
            this.spaceLock.notify();
        }
        return seq;
    }

    public final int getFirstOutstandingSeq() {
        // Once a delivery has been registered, this clears delivered and returns currentSeq minus
        // the item count modulo 128. That is the number of the oldest unacknowledged packet, or
        // currentSeq when items is empty. For example, currentSeq 3 with five items gives 126.
        synchronized (this.stateLock) {
            if (this.hasRegistered) {
                this.delivered = false;
                SequenceMath math = this.sequenceMath;
                int nextSeq = this.currentSeq;
                int outstanding = this.items.size();
                math.getClass();
                int seq;
                if (nextSeq >= outstanding) {
                    seq = (nextSeq - outstanding) % 128;
                } else {
                    int wrappedSeq = nextSeq + 128;
                    seq = (wrappedSeq - outstanding) % 128;
                }
                return seq;
            }
        }
        // Before any delivery has been registered, 127 is returned whatever the window holds.
        int noneRegisteredSeq = 127;
        return noneRegisteredSeq;
    }

    public final void registerPacketDelivered(int sequenceNumber) throws CommPipeUnexpectedSequenceNumberException {
        if (Logger2.level <= 5) {
            Logger2.log(5, HelperUtils.startBuilder(sequenceNumber, "RetransmitWindow.registerPacketDelivered() registering packet #", " currentSeq is ").append(this.currentSeq).append(" and items.size is ").append(this.items.size()).toString());
        }
        synchronized (this.stateLock) {
            this.hasRegistered = true;
            SequenceMath math = this.sequenceMath;
            // This may be negative. For example, currentSeq 3 with five items gives -2, and the
            // first branch below then still yields the right distance.
            int firstSeq = this.currentSeq - this.items.size();
            math.getClass();
            // sequenceNumber names the first packet still outstanding, and everything before it
            // counts as delivered. With firstSeq -2 and sequenceNumber 1, distance is (1 + 2) %
            // 128 = 3, so packets 126, 127 and 0 are dropped.
            int distance = sequenceNumber >= firstSeq ? (sequenceNumber - firstSeq) % 128 : (sequenceNumber + 128 - firstSeq) % 128;
            int numRegistered = distance;
            // Acknowledging more packets than are held, or more than readPacket has handed out,
            // logs the state and throws with -1 as the expected number, removing nothing.
            if (numRegistered > this.items.size() || numRegistered > this.currentIndex) {
                Logger2.warn("Registering more packets than we have outstanding.  This is a problem. details,");
                Logger2.warn("\t numRegistered:\t" + numRegistered);
                Logger2.warn("\t _items.size():\t" + this.items.size());
                Logger2.warn("\t _currentSeq:\t" + this.currentSeq);
                Logger2.warn("\t sequenceNumber:\t" + sequenceNumber);
                Logger2.warn("\t _currentIndex:\t" + this.currentIndex);
                throw new CommPipeUnexpectedSequenceNumberException(sequenceNumber, -1);
            }

            for (int count = 0; count < numRegistered; ++count) {
                this.items.removeElementAt(0);
            }

            // Keeps currentIndex pointing at the same unread packet after the front entries are
            // removed.
            this.currentIndex -= numRegistered;
            this.delivered = true;
        }

        synchronized (this.dataLock) {
            // Both waiters are woken after the lock is released: readers recheck for unread items,
            // and a producer sees the room freed by the removals.
            this.dataLock.notify();
        }

        synchronized (this.spaceLock) {
            this.spaceLock.notify();
        }

    }
}
