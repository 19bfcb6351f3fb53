// Generated form of the table MouseEvent in src/main/fbs/remote_control.fbs, with the object form
// (public fields, pack) that the app fills in.
package protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The public fields are the object form that pack writes; the accessors read only from a buffer
 * assigned through getRootAsMouseEvent or __assign.
 */
@SuppressWarnings("unused")
public final class MouseEvent extends Table implements InputPayload {
  public byte button;
  public float x;
  public float y;
  public int wheel;
  public boolean relative;

  public MouseEvent() { }

  public static MouseEvent getRootAsMouseEvent(ByteBuffer _bb) { return getRootAsMouseEvent(_bb, new MouseEvent()); }
  /**
   * Changes the buffer's byte order to little-endian in place and finds the table at the root
   * offset plus the buffer's position, reusing obj.
   */
  public static MouseEvent getRootAsMouseEvent(ByteBuffer _bb, MouseEvent obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public MouseEvent __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public byte button() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public float x() { int o = __offset(6); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public float y() { int o = __offset(8); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  public int wheel() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * relative is stored as a single byte, and any nonzero byte reads as true.
   */
  public boolean relative() { int o = __offset(12); return o != 0 ? 0 != bb.get(o + bb_pos) : false; }

  public static int createMouseEvent(FlatBufferBuilder builder, byte button, float x, float y, int wheel, boolean relative) {
    builder.startTable(5);
    // The four-byte x, y and wheel go in before the one-byte button and relative so less padding
    // is needed; slots, not this order, decide each field's vtable entry.
    MouseEvent.addX(builder, x);
    MouseEvent.addY(builder, y);
    MouseEvent.addWheel(builder, wheel);
    MouseEvent.addButton(builder, button);
    MouseEvent.addRelative(builder, relative);
    return MouseEvent.endMouseEvent(builder);
  }

  public static void startMouseEvent(FlatBufferBuilder builder) { builder.startTable(5); }
  public static void addButton(FlatBufferBuilder builder, byte button) { builder.addByte(0, button, 0); }
  /**
   * addFloat skips a value equal to its default by float comparison, so 0.0f and also -0.0f are
   * not stored, and both read back as 0.0f.
   */
  public static void addX(FlatBufferBuilder builder, float x) { builder.addFloat(1, x, 0.0f); }
  public static void addY(FlatBufferBuilder builder, float y) { builder.addFloat(2, y, 0.0f); }
  public static void addWheel(FlatBufferBuilder builder, int wheel) { builder.addInt(3, wheel, 0); }
  public static void addRelative(FlatBufferBuilder builder, boolean relative) { builder.addBoolean(4, relative, false); }
  public static int endMouseEvent(FlatBufferBuilder builder) { return builder.endTable(); }

  /**
   * Writes the current fields as a new table; no other table may be open in the builder.
   */
  @Override
  public int pack(FlatBufferBuilder builder) { return createMouseEvent(builder, button, x, y, wheel, relative); }
}
