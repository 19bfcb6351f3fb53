// Generated form of the table InputMessage in src/main/fbs/remote_control.fbs, with the object form
// (type and payload, pack) that MediaSessionController.sendRemoteControlEvent builds.
package protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class InputMessage extends Table {
  /**
   * This union tag is written as payloadType, and pack does not check it against the payload's
   * class, so the caller keeps the two matched.
   */
  public byte type;
  public InputPayload payload;

  public InputMessage() { }
  public InputMessage(byte type, InputPayload payload) { this.type = type; this.payload = payload; }

  public static InputMessage getRootAsInputMessage(ByteBuffer _bb) { return getRootAsInputMessage(_bb, new InputMessage()); }
  public static InputMessage getRootAsInputMessage(ByteBuffer _bb, InputMessage obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public InputMessage __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public byte payloadType() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Fills the caller's obj with the payload table and returns it, or null when no payload was
   * written; the caller picks obj's class from payloadType().
   */
  public Table payload(Table obj) { int o = __offset(6); return o != 0 ? __union(obj, o + bb_pos) : null; }

  public static int createInputMessage(FlatBufferBuilder builder, byte payloadType, int payloadOffset) {
    // The 4-byte offset goes in before the 1-byte tag so less padding is needed; the slot numbers,
    // not this order, fix where each field is found.
    builder.startTable(2);
    InputMessage.addPayload(builder, payloadOffset);
    InputMessage.addPayloadType(builder, payloadType);
    return InputMessage.endInputMessage(builder);
  }

  public static void startInputMessage(FlatBufferBuilder builder) { builder.startTable(2); }
  public static void addPayloadType(FlatBufferBuilder builder, byte payloadType) { builder.addByte(0, payloadType, 0); }
  public static void addPayload(FlatBufferBuilder builder, int payloadOffset) { builder.addOffset(1, payloadOffset, 0); }
  public static int endInputMessage(FlatBufferBuilder builder) { return builder.endTable(); }

  public int pack(FlatBufferBuilder builder) {
    // The payload is finished first because the builder cannot have two tables open at once; a
    // null payload gives offset 0, which addOffset skips as the default, so payload() later reads
    // null.
    int payloadOffset = payload == null ? 0 : payload.pack(builder);
    return createInputMessage(builder, type, payloadOffset);
  }
}
