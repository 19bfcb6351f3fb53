/*
 * Queues copies of packets in preallocated 8192-byte slots, first in first out: head is the oldest
 * slot, count is the number of filled slots, and appends go to the slot after the last filled one.
 * Every method synchronizes on the buffer, so appends and reads from different threads do not
 * interleave.
 */
package app.welnemex;

/**
 * Fixed-size ring buffer of packets of up to 8192 bytes each.
 */
public final class PacketRingBuffer {
   public final int capacity;
   public final byte[][] packets;
   public final int[] packetLengths;
   public int head;
   public int count;

   /**
    * Create a new packet ring buffer holding up to the given number of packets.
    *
    * @param capacity
    */
   public PacketRingBuffer(int capacity) {
      this.capacity = capacity;
      this.head = 0;
      this.count = 0;
      // All slots are allocated up front, capacity times 8192 bytes.
      this.packets = new byte[capacity][8192];
      this.packetLengths = new int[capacity];
   }

   public synchronized void appendPacket(byte[] data, int length) {
      if (length > 8192) {
         throw new IllegalArgumentException("packet longer than _maxPacketSize" + length + 8192);
      } else if (this.count >= this.capacity) {
         // A full buffer rejects the packet instead of overwriting the oldest one.
         throw new IllegalArgumentException("ListOfPackets is full");
      } else {
         // For example, with capacity 4, head 3 and count 2, the new packet goes to slot 1.
         int slot = (this.head + this.count) % this.capacity;
         System.arraycopy(data, 0, this.packets[slot], 0, length);
         this.packetLengths[slot] = length;
         ++this.count;
      }
   }

   public synchronized int getNFree() {
      return this.capacity - this.count;
   }

   public synchronized int getNPackets() {
      return this.count;
   }

   public synchronized int getPacket(byte[] buffer) {
      if (this.count <= 0) {
         throw new IllegalArgumentException("No packets to read");
      } else {
         int length = this.packetLengths[this.head];
         // Only buffer.length is checked, and a buffer that is too short fails before anything is
         // removed.
         if (length > buffer.length) {
            throw new IllegalArgumentException("buffer size too small to get packet");
         } else {
            System.arraycopy(this.packets[this.head], 0, buffer, 0, length);
            // Advancing head frees the slot; its bytes stay until the slot is reused.
            this.head = (this.head + 1) % this.capacity;
            --this.count;
            return length;
         }
      }
   }
}
