/*
 * Carries two logical streams and a keep-alive channel over one socket, framing each packet as a
 * one-byte stream id, a one-byte ack count, a two-byte length and the payload. readPacket consumes
 * one incoming frame, credits send windows from its ack count and queues its payload in the
 * matching stream's inBuffer. writePacket drains both streams' outBuffer and pending acks into
 * frames, while sendMessage only queues data for a later writePacket. The timestamps, sysWindow
 * and the closed flags are shared between these paths, and readPacket and writePacket each handle
 * one pass, so they must be called repeatedly.
 */
package app.welnemex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import app.log.Logger2;
import app.util.StringUtils;

public final class CommSession {
   public Socket socket = null;
   public DataOutputStream out = null;
   public DataInputStream inputStream = null;
   /**
    * Serializes sendMessage calls for stream 77; sysLock does the same for stream 88.
    */
   public final Object commLock = new Object();
   public final Object sysLock = new Object();
   public volatile boolean closed = false;
   /**
    * Guards close so the streams and the socket are closed only once.
    */
   public final Object stateLock = new Object();
   public CommStream mainStream = null;
   public CommStream sysStream = null;
   /**
    * Number of stream-1 keep-alive frames that may still be sent; writePacket spends one and
    * readPacket gives credits back, capped at 1.
    */
   public int sysWindow = 0;
   /**
    * Counts every EOF hit while reading a frame's first byte, over the session's whole life; the
    * 10001st is rethrown.
    */
   public int eofCount = 0;
   public long lastWriteTime = 0L;
   /**
    * lastReadTime moves on every frame read, lastDataTime only on frames that count as data in
    * readPacket.
    */
   public volatile long lastReadTime = 0L;
   public volatile long lastDataTime = 0L;

   public CommSession(Socket socket, DataInputStream inputStream, DataOutputStream out) {
      this.socket = socket;
      this.inputStream = inputStream;
      this.out = out;
      this.closed = false;
      // mainStream is unthrottled with 64 slots each way; sysStream is windowed, allowing 4
      // unacknowledged packets with 4 inbound slots.
      this.mainStream = new CommStream(64, 64, true);
      this.sysStream = new CommStream(4, 4, false);
      // One keep-alive may be outstanding at a time.
      this.sysWindow = 1;
      this.lastWriteTime = System.currentTimeMillis();
      this.lastReadTime = this.lastWriteTime;
      this.lastDataTime = this.lastWriteTime;
   }

   public final void close() {
      synchronized(this.stateLock) {
         if (!this.closed) {
            // Marks both streams closed first, so their methods throw "Stream Closed" and
            // acquireSendWindow waiters leave within their one-second wait.
            this.mainStream.closed = true;
            this.sysStream.closed = true;

            try {
               // Errors from closing the socket are ignored; the session counts as closed
               // regardless.
               this.socket.close();
            } catch (Exception ignored) {
            }

            this.closed = true;
         }
      }
   }

   // reads one frame: stream id, ack count, payload length, payload
   public final void readPacket(byte[] buffer) throws IOException {
      // buffer needs room for 8188 bytes; the payload is copied into the stream's inBuffer, so the
      // caller may reuse it after the call.
      if (this.closed) {
         throw new IllegalStateException("Session closed");
      }

      byte streamId;
      try {
         streamId = this.inputStream.readByte();
      } catch (EOFException e) {
         // An EOF before the stream id returns without a frame so the caller can try again; it
         // propagates only past 10000 such EOFs.
         ++this.eofCount;
         if (this.eofCount > 10000) {
            Logger2.debug("*** EOF Deadlock detected.  Throwing exception to tear down and rebuild the connection.");
            throw e;
         }

         return;
      }

      CommStream stream;
      // Id 77 picks mainStream, 88 picks sysStream and 1 is the keep-alive channel with no stream;
      // any other id aborts.
      if (streamId == 77) {
         stream = this.mainStream;
      } else if (streamId == 88) {
         stream = this.sysStream;
      } else {
         if (streamId != 1) {
            throw new IllegalArgumentException("Illegal stream id");
         }

         stream = null;
      }

      byte acks = this.inputStream.readByte();
      short length = this.inputStream.readShort();
      // Payload lengths from 0 to 8188 are accepted; a length word with its top bit set reads as a
      // negative short and is rejected.
      if (length < 0 || length > 8188) {
         throw new IllegalArgumentException(StringUtils.appendCode(length, "Illegal packet length: "));
      }

      this.inputStream.readFully(buffer, 0, length);
      // Reading a frame also resets lastWriteTime, the clock writePacket uses to time keep-alives.
      long now = this.lastWriteTime = System.currentTimeMillis();
      // For example, a frame on 88 or an ack-carrying frame on 1 refreshes lastReadTime only,
      // while a frame on 77 or a plain frame on 1 also refreshes lastDataTime.
      boolean countsAsData = streamId == 1 && acks == 0 || streamId == 77;
      this.lastReadTime = now;
      if (countsAsData) {
         this.lastDataTime = this.lastReadTime;
      }

      if (streamId == 1) {
         if (acks > 0) {
            // Each ack returns keep-alive credit: with sysWindow at 0 after a keep-alive, one ack
            // restores it to 1, and a second would push it to 2 and fail.
            this.sysWindow += acks;
         }

         if (this.sysWindow > 1) {
            throw new IllegalArgumentException("SYS send window grew too big");
         }

         // Frames on channel 1 must carry no payload.
         if (length > 0) {
            throw new IllegalArgumentException("Illegal SYS stream packet");
         }
      } else {
         // Acks credit only throttled streams; for the unthrottled mainStream they are read and
         // dropped.
         if (acks > 0 && !stream.unthrottled) {
            if (stream.closed) {
               throw new IllegalArgumentException("Stream Closed");
            }

            if (acks > 0) {
               synchronized(stream.windowLock) {
                  // Adds the credits and wakes one thread waiting in acquireSendWindow.
                  stream.sendWindow += acks;
                  stream.windowLock.notify();
               }

               synchronized(stream.receiveLock) {
                  stream.receiveLock.notify();
               }
            }
         }

         if (length > 0) {
            if (stream.closed) {
               throw new IllegalArgumentException("Stream Closed");
            }

            // Throws when the stream's inBuffer is full, that is, when 4 sysStream or 64
            // mainStream packets are still waiting to be dequeued.
            stream.inBuffer.appendPacket(buffer, length);
         }
      }
   }

   /**
    * Sends everything queued, sysStream before mainStream; buffer is scratch space that must hold
    * each queued packet, up to 8192 bytes.
    */
   public final void writePacket(byte[] buffer) throws IOException {
      if (this.closed) {
         throw new IllegalStateException("Session closed");
      }

      CommStream[] streams = new CommStream[]{this.sysStream, this.mainStream};
      byte[] streamIds = new byte[]{88, 77};
      int index = 0;
      boolean wroteAny = false;

      while (index < 2) {
         CommStream stream = streams[index];
         byte streamId = streamIds[index];
         // Acks are taken before the loop so a stream with nothing queued still emits an ack-only
         // frame.
         int acks = stream.takePendingAcks();
         PacketRingBuffer outBuffer = stream.outBuffer;

         while (true) {
            if (stream.closed) {
               throw new IllegalArgumentException("Stream Closed");
            }

            // The loop ends only when no packet is queued and no acks have accrued, so acks added
            // by dequeuePacket during this pass are sent in the same pass.
            if (outBuffer.getNPackets() <= 0 && acks <= 0) {
               break;
            }

            wroteAny = true;
            if (stream.closed) {
               throw new IllegalArgumentException("Stream Closed");
            }

            int length;
            if (outBuffer.getNPackets() > 0) {
               if (stream.closed) {
                  throw new IllegalArgumentException("Stream Closed");
               }

               length = outBuffer.getPacket(buffer);
            } else {
               // Ack-only frame: length 0 and no payload.
               length = 0;
            }

            this.out.writeByte(streamId);
            this.out.writeByte(acks);
            this.out.writeShort(length);
            if (length > 0) {
               this.out.write(buffer, 0, length);
            }

            acks = stream.takePendingAcks();
         }

         ++index;
      }

      // keep-alive frame on stream 1 once 5 seconds have passed since the last received frame
      if (!wroteAny && this.sysWindow >= 1 && (System.currentTimeMillis() - this.lastWriteTime) / 1000L >= 5L) {
         // Sent only when no stream frame went out in this pass; it uses up the keep-alive credit
         // until a stream-1 ack returns it.
         --this.sysWindow;
         this.out.writeByte(1);
         this.out.writeByte(0);
         this.out.writeShort(1);
         this.out.writeByte(1);
      }

      // Flushes once per pass, after all frames of the pass are written.
      this.out.flush();
   }

   /**
    * Queues data on stream 77 or 88 without touching the socket; a length of -1 means the whole
    * array, and for the throttled sysStream the call blocks while no send credit is left.
    */
   public final void sendMessage(byte streamId, byte[] data, int length) throws IOException {
      if (this.closed) {
         throw new IllegalStateException("Session closed");
      } else {
         Object lock;
         if (streamId == 77) {
            lock = this.commLock;
         } else {
            if (streamId != 88) {
               throw new IllegalArgumentException("Illegal stream id");
            }

            lock = this.sysLock;
         }

         // Holding the per-stream lock keeps senders of one stream in order while the other
         // stream's senders proceed.
         synchronized(lock) {
            if (length == -1) {
               length = data.length;
            }

            CommStream stream;
            if (streamId == 77) {
               stream = this.mainStream;
            } else {
               if (streamId != 88) {
                  throw new IllegalArgumentException("Illegal stream id");
               }

               stream = this.sysStream;
            }

            stream.enqueuePacket(length, data);
         }
      }
   }
}
