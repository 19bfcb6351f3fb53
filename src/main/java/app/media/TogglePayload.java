// Generated form of the table TogglePayload in src/main/fbs/remote_control.fbs, with the object form
// (public fields, pack) that the app fills in.
package app.media;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import protocol.InputPayload;

@SuppressWarnings("unused")
public final class TogglePayload extends Table implements InputPayload {
  /**
   * The object form that pack writes; a payload read from a buffer leaves these at defaults and
   * exposes its values through channel() and enabled().
   */
  public int channel;
  public boolean enabled;

  public TogglePayload() { }
  public TogglePayload(int channel) { this.channel = channel; }

  public static TogglePayload getRootAsTogglePayload(ByteBuffer _bb) { return getRootAsTogglePayload(_bb, new TogglePayload()); }
  /**
   * The first four bytes at the buffer's position hold the root table's offset from that position;
   * little-endian is set first because FlatBuffers stores scalars that way.
   */
  public static TogglePayload getRootAsTogglePayload(ByteBuffer _bb, TogglePayload obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public TogglePayload __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /**
   * Vtable offset 4 is slot 0 and 6 is slot 1 (4 + 2 × slot); a field absent from the vtable reads
   * as 0 or false.
   */
  public int channel() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public boolean enabled() { int o = __offset(6); return o != 0 ? 0 != bb.get(o + bb_pos) : false; }

  public static int createTogglePayload(FlatBufferBuilder builder, int channel, boolean enabled) {
    builder.startTable(2);
    TogglePayload.addChannel(builder, channel);
    TogglePayload.addEnabled(builder, enabled);
    return TogglePayload.endTogglePayload(builder);
  }

  public static void startTogglePayload(FlatBufferBuilder builder) { builder.startTable(2); }
  /**
   * A value equal to its default (0 or false) is skipped unless the builder forces defaults, so
   * TogglePayload(0) packs with no fields and still reads back as channel 0.
   */
  public static void addChannel(FlatBufferBuilder builder, int channel) { builder.addInt(0, channel, 0); }
  public static void addEnabled(FlatBufferBuilder builder, boolean enabled) { builder.addBoolean(1, enabled, false); }
  public static int endTogglePayload(FlatBufferBuilder builder) { return builder.endTable(); }

  @Override
  public int pack(FlatBufferBuilder builder) { return createTogglePayload(builder, channel, enabled); }
}
