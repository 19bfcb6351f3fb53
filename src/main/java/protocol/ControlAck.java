// Generated form of the table ControlAck in src/main/fbs/remote_control.fbs, with the object form
// (public fields, pack) that the app fills in.
package protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One class serves both ways: the public value field feeds pack, while value() reads only from a
 * buffer assigned through getRootAsControlAck or __assign, and neither side sees the other's
 * value.
 */
@SuppressWarnings("unused")
public final class ControlAck extends Table implements InputPayload {
  public int value;

  public ControlAck() { }
  public ControlAck(int value) { this.value = value; }

  public static ControlAck getRootAsControlAck(ByteBuffer _bb) { return getRootAsControlAck(_bb, new ControlAck()); }
  /**
   * Switches the buffer itself to little-endian, then adds the root offset stored at the buffer's
   * position to that position to find the table; obj is reused instead of allocating.
   */
  public static ControlAck getRootAsControlAck(ByteBuffer _bb, ControlAck obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public ControlAck __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public int value() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static int createControlAck(FlatBufferBuilder builder, int value) {
    builder.startTable(1);
    ControlAck.addValue(builder, value);
    return ControlAck.endControlAck(builder);
  }

  public static void startControlAck(FlatBufferBuilder builder) { builder.startTable(1); }
  /**
   * addInt skips a value equal to its default, so a value of 0 is not stored and value() reads it
   * back as 0 from the missing slot.
   */
  public static void addValue(FlatBufferBuilder builder, int value) { builder.addInt(0, value, 0); }
  public static int endControlAck(FlatBufferBuilder builder) { return builder.endTable(); }

  @Override
  public int pack(FlatBufferBuilder builder) { return createControlAck(builder, value); }
}
