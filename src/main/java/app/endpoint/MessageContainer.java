// Generated form of the table MessageContainer in src/main/fbs/remote_control.fbs: an endpoint
// message from the host, read by MediaSessionController.OnEndpointMessage.
package app.endpoint;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class MessageContainer extends Table {
  public static MessageContainer getRootAsMessageContainer(ByteBuffer _bb) { return getRootAsMessageContainer(_bb, new MessageContainer()); }
  /**
   * Forces little-endian order, then reads the root offset stored at the buffer's current position
   * and adds that position to it to find the table start.
   */
  public static MessageContainer getRootAsMessageContainer(ByteBuffer _bb, MessageContainer obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public MessageContainer __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Each field is found through the vtable: offset 4 is the first field and 6 the second. An
   * absent field yields 0 or null.
   */
  public byte type() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public Table payload(Table obj) { int o = __offset(6); return o != 0 ? __union(obj, o + bb_pos) : null; }

  public static int createMessageContainer(FlatBufferBuilder builder, byte type, int payloadOffset) {
    // The 4-byte offset is added before the 1-byte type, largest first, which keeps padding small.
    // A value equal to the default 0 is not written.
    builder.startTable(2);
    builder.addOffset(1, payloadOffset, 0);
    builder.addByte(0, type, 0);
    return builder.endTable();
  }
}
