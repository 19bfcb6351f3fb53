// Generated form of the table KeyStateEvent in src/main/fbs/remote_control.fbs, with the object form
// (public fields, pack) that the app fills in.
package events;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import protocol.InputPayload;

@SuppressWarnings("unused")
public final class KeyStateEvent extends Table implements InputPayload {
  /**
   * Object-form values that only pack reads; the accessor methods below read from the buffer and
   * never fill these fields.
   */
  public short keyCode;
  public byte releaseFlag;

  public KeyStateEvent() { }

  public static KeyStateEvent getRootAsKeyStateEvent(ByteBuffer _bb) { return getRootAsKeyStateEvent(_bb, new KeyStateEvent()); }
  /**
   * Reads the root table offset as a little-endian int at the buffer's position and points obj at
   * that table; it also switches the buffer's byte order.
   */
  public static KeyStateEvent getRootAsKeyStateEvent(ByteBuffer _bb, KeyStateEvent obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public KeyStateEvent __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Slot 0 sits at vtable offset 4 and slot 1 at 6; an absent field (offset 0) reads as 0.
   */
  public short keyCode() { int o = __offset(4); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public byte releaseFlag() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }

  /**
   * addShort and addByte skip a value equal to the default 0 unless the builder forces defaults,
   * so key code 0 or flag 0 is stored as absent and still reads back as 0.
   */
  public static int createKeyStateEvent(FlatBufferBuilder builder, short keyCode, byte releaseFlag) {
    builder.startTable(2);
    KeyStateEvent.addKeyCode(builder, keyCode);
    KeyStateEvent.addReleaseFlag(builder, releaseFlag);
    return KeyStateEvent.endKeyStateEvent(builder);
  }

  public static void startKeyStateEvent(FlatBufferBuilder builder) { builder.startTable(2); }
  public static void addKeyCode(FlatBufferBuilder builder, short keyCode) { builder.addShort(0, keyCode, 0); }
  public static void addReleaseFlag(FlatBufferBuilder builder, byte releaseFlag) { builder.addByte(1, releaseFlag, 0); }
  public static int endKeyStateEvent(FlatBufferBuilder builder) { return builder.endTable(); }

  @Override
  public int pack(FlatBufferBuilder builder) { return createKeyStateEvent(builder, keyCode, releaseFlag); }
}
