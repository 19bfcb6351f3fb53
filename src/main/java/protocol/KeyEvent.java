// Generated form of the table KeyEvent in src/main/fbs/remote_control.fbs, with the object form
// (public fields, pack) that the app fills in.
package protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The public fields are the object form that pack writes; the accessors read only from a buffer
 * assigned through getRootAsKeyEvent or __assign.
 */
@SuppressWarnings("unused")
public final class KeyEvent extends Table implements InputPayload {
  public byte action;
  public int keyCode;
  public int unicode;
  public int modifiers;

  public KeyEvent() { }

  public static KeyEvent getRootAsKeyEvent(ByteBuffer _bb) { return getRootAsKeyEvent(_bb, new KeyEvent()); }
  /**
   * Switches the buffer's own byte order to little-endian and reuses obj; the table starts at the
   * buffer position plus the root offset stored there.
   */
  public static KeyEvent getRootAsKeyEvent(ByteBuffer _bb, KeyEvent obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public KeyEvent __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public byte action() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Vtable offsets are 4 plus twice the slot: action is slot 0 at 4, keyCode slot 1 at 6, and so
   * on up to modifiers, slot 3 at 10.
   */
  public int keyCode() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int unicode() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int modifiers() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static int createKeyEvent(FlatBufferBuilder builder, byte action, int keyCode, int unicode, int modifiers) {
    builder.startTable(4);
    // The three ints go in before the byte to keep alignment padding small; any field equal to 0
    // is skipped and reads back as 0.
    KeyEvent.addKeyCode(builder, keyCode);
    KeyEvent.addUnicode(builder, unicode);
    KeyEvent.addModifiers(builder, modifiers);
    KeyEvent.addAction(builder, action);
    return KeyEvent.endKeyEvent(builder);
  }

  public static void startKeyEvent(FlatBufferBuilder builder) { builder.startTable(4); }
  public static void addAction(FlatBufferBuilder builder, byte action) { builder.addByte(0, action, 0); }
  public static void addKeyCode(FlatBufferBuilder builder, int keyCode) { builder.addInt(1, keyCode, 0); }
  public static void addUnicode(FlatBufferBuilder builder, int unicode) { builder.addInt(2, unicode, 0); }
  public static void addModifiers(FlatBufferBuilder builder, int modifiers) { builder.addInt(3, modifiers, 0); }
  public static int endKeyEvent(FlatBufferBuilder builder) { return builder.endTable(); }

  /**
   * Writes the current field values as a new table; the returned offset is what InputMessage
   * stores as its payload.
   */
  @Override
  public int pack(FlatBufferBuilder builder) { return createKeyEvent(builder, action, keyCode, unicode, modifiers); }
}
