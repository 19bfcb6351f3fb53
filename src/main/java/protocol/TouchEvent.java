// Generated form of the table TouchEvent in src/main/fbs/remote_control.fbs, with the object form
// (public fields, pack) that the app fills in.
package protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The public action, x and y are what pack writes; the accessors read only from a buffer assigned
 * through getRootAsTouchEvent or __assign.
 */
@SuppressWarnings("unused")
public final class TouchEvent extends Table implements InputPayload {
  public byte action;
  public float x;
  public float y;

  public TouchEvent() { }

  public static TouchEvent getRootAsTouchEvent(ByteBuffer _bb) { return getRootAsTouchEvent(_bb, new TouchEvent()); }
  /**
   * Sets the buffer's byte order to little-endian in place and locates the table at the root
   * offset stored at the buffer's position.
   */
  public static TouchEvent getRootAsTouchEvent(ByteBuffer _bb, TouchEvent obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public TouchEvent __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public byte action() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public float x() { int o = __offset(6); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  /**
   * A missing slot, which is how a 0.0f coordinate is written, reads as 0.0f.
   */
  public float y() { int o = __offset(8); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }

  public static int createTouchEvent(FlatBufferBuilder builder, byte action, float x, float y) {
    // Both floats are added before the one-byte action to keep padding small; the builder must
    // have no other table open here.
    builder.startTable(3);
    TouchEvent.addX(builder, x);
    TouchEvent.addY(builder, y);
    TouchEvent.addAction(builder, action);
    return TouchEvent.endTouchEvent(builder);
  }

  public static void startTouchEvent(FlatBufferBuilder builder) { builder.startTable(3); }
  public static void addAction(FlatBufferBuilder builder, byte action) { builder.addByte(0, action, 0); }
  public static void addX(FlatBufferBuilder builder, float x) { builder.addFloat(1, x, 0.0f); }
  public static void addY(FlatBufferBuilder builder, float y) { builder.addFloat(2, y, 0.0f); }
  public static int endTouchEvent(FlatBufferBuilder builder) { return builder.endTable(); }

  /**
   * Example: action 0 with x 0.0f and y 0.0f stores no fields at all, yet reads back as the same
   * three values.
   */
  @Override
  public int pack(FlatBufferBuilder builder) { return createTouchEvent(builder, action, x, y); }
}
