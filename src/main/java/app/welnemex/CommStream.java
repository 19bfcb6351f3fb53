/*
 * Holds one logical stream's inbound and outbound packet queues plus window-based flow control.
 * Senders call enqueuePacket, which for a throttled stream first takes a unit of sendWindow and
 * then copies the packet into outBuffer. The reading side calls dequeuePacket, which removes a
 * packet from inBuffer and counts an ack owed to the peer. The session collects those acks with
 * takePendingAcks and, on acks from the peer, raises sendWindow and notifies windowLock. Every
 * method throws "Stream Closed" once closed is set.
 */
package app.welnemex;

import app.color.TaggedBuffer;
import app.util.StringUtils;

public final class CommStream {
   public final Object sendLock = new Object();
   public final Object receiveLock = new Object();
   public final Object ackLock = new Object();
   public final Object windowLock = new Object();
   public volatile boolean closed = false;
   public final boolean sequenced;
   public final boolean logsPackets;
   public int nextSequenceNumber;
   public int expectedSequenceNumber;
   public final TaggedBuffer packetLogger;
   public final TaggedBuffer ackLogger;
   public final PacketRingBuffer inBuffer;
   public final PacketRingBuffer outBuffer;
   /**
    * Packets dequeued but not yet acknowledged to the peer; capped at 255 so the count fits the
    * one-byte ack field.
    */
   public int pendingAcks;
   /**
    * Packets that may still be queued before enqueuePacket waits; starts at windowSize.
    */
   public int sendWindow;
   /**
    * Id for the next enqueued packet, kept within 0..999999999.
    */
   public int nextPacketId;
   public final boolean unthrottled;

   /**
    * Waits in one-second slices for credit, so a close is noticed even without a notify;
    * interrupts are swallowed and the wait continues.
    */
   public final void acquireSendWindow() {
      if (this.closed) {
         throw new IllegalArgumentException("Stream Closed");
      } else {
         synchronized(this.windowLock) {
            while(this.sendWindow <= 0 && !this.closed) {
               try {
                  this.windowLock.wait(1000L);
               } catch (InterruptedException ignored) {
               }
            }

            if (this.closed) {
               throw new IllegalArgumentException("Stream Closed");
            } else {
               // For example, sysStream starts with 4; after four sends the window reaches 0 and
               // the fifth send waits for an ack.
               --this.sendWindow;
            }
         }
      }
   }

   public CommStream(int windowSize, int inCapacity, boolean unthrottled) {
      this.sequenced = false;
      this.nextSequenceNumber = 0;
      this.expectedSequenceNumber = 0;
      this.logsPackets = false;
      this.packetLogger = null;
      this.ackLogger = null;
      this.inBuffer = new PacketRingBuffer(inCapacity);
      // The outBuffer capacity matches the initial send window.
      this.outBuffer = new PacketRingBuffer(windowSize);
      this.pendingAcks = 0;
      this.sendWindow = windowSize;
      this.nextPacketId = 1;
      this.unthrottled = unthrottled;
   }

   public final int enqueuePacket(int length, byte[] data) {
      if (this.closed) {
         throw new IllegalArgumentException("Stream Closed");
      } else {
         int packetId;
         // sendLock keeps window, id and sequence assignment and the append in one order across
         // threads.
         synchronized(this.sendLock) {
            if (!this.unthrottled) {
               // Called while holding sendLock, so other senders on this stream queue behind a
               // blocked one.
               this.acquireSendWindow();
            }

            packetId = this.nextPacketId;
            // Ids wrap from 999999999 to 0, not back to 1.
            this.nextPacketId = (packetId + 1) % 1000000000;
            if (this.sequenced) {
               // append the sequence number as 4 big-endian bytes
               int sequencedLength = length + 4;
               // If the caller's array lacks four spare bytes, a larger copy is used; otherwise
               // the number is written into the caller's array just past length.
               if (data.length < sequencedLength) {
                  byte[] grown = new byte[sequencedLength];
                  System.arraycopy(data, 0, grown, 0, length);
                  data = grown;
               }

               int sequence = this.nextSequenceNumber;
               // Big-endian: sequence 258 becomes the bytes 0, 0, 1, 2.
               data[length] = (byte)((byte)(sequence >> 24) & 255);
               data[length + 1] = (byte)((byte)(sequence >> 16) & 255);
               data[length + 2] = (byte)((byte)(sequence >> 8) & 255);
               data[length + 3] = (byte)((byte)sequence & 255);
               length = sequencedLength;
               ++this.nextSequenceNumber;
            }

            if (this.logsPackets) {
               this.packetLogger.xorKeystream(length, 0, data);
            }

            // For the unthrottled stream nothing limits queuing, so appendPacket throws once
            // outBuffer holds capacity packets that writePacket has not drained.
            this.outBuffer.appendPacket(data, length);
         }

         return packetId;
      }
   }

   public final int takePendingAcks() {
      if (this.closed) {
         throw new IllegalArgumentException("Stream Closed");
      } else {
         // The read and the reset happen together under ackLock, so an increment from
         // dequeuePacket between them cannot be lost.
         synchronized(this.ackLock) {
            int acks = this.pendingAcks;
            this.pendingAcks = 0;
            return acks;
         }
      }
   }

   /**
    * buffer receives the payload; a packet must already be queued, because an empty inBuffer makes
    * getPacket throw.
    */
   public final int dequeuePacket(byte[] buffer) {
      if (this.closed) {
         throw new IllegalArgumentException("Stream Closed");
      } else {
         int length = this.inBuffer.getPacket(buffer);
         if (!this.unthrottled) {
            if (this.closed) {
               throw new IllegalArgumentException("Stream Closed");
            }

            // Each consumed packet owes the peer one ack; more than 255 unsent acks cannot fit the
            // frame's ack byte, so the call aborts.
            synchronized(this.ackLock) {
               ++this.pendingAcks;
               if (this.pendingAcks > 255) {
                  throw new IllegalArgumentException("Too many acks to send");
               }
            }
         }

         if (this.logsPackets) {
            this.ackLogger.xorKeystream(length, 0, buffer);
         }

         if (this.sequenced) {
            // For example, trailing bytes 0, 0, 1, 2 give 258, which must equal
            // expectedSequenceNumber; the four bytes are then dropped from the returned length.
            int sequence = (buffer[length - 4] & 255) << 24
               | (buffer[length - 3] & 255) << 16
               | (buffer[length - 2] & 255) << 8
               | buffer[length - 1] & 255;
            int expected = this.expectedSequenceNumber;
            if (sequence != expected) {
               throw new IllegalStateException(StringUtils.appendCode(sequence, "Received out-of-sequence packet.  seq is "));
            }

            length -= 4;
            ++this.expectedSequenceNumber;
         }

         return length;
      }
   }

   /**
    * Counts packets received and not yet dequeued.
    */
   public final int getPendingPacketCount() {
      if (this.closed) {
         throw new IllegalArgumentException("Stream Closed");
      } else {
         return this.inBuffer.getNPackets();
      }
   }
}
