// Generated form of the table FullRefresh in src/main/fbs/remote_control.fbs, with the object form
// (public fields, pack) that the app fills in.
package protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A table with no fields: the message means something only by being present, so pack ignores any
 * state and always writes the same empty table.
 */
@SuppressWarnings("unused")
public final class FullRefresh extends Table implements InputPayload {

  public FullRefresh() { }

  public static FullRefresh getRootAsFullRefresh(ByteBuffer _bb) { return getRootAsFullRefresh(_bb, new FullRefresh()); }
  /**
   * Sets the buffer to little-endian as a side effect and finds the table from the root offset at
   * the buffer's position.
   */
  public static FullRefresh getRootAsFullRefresh(ByteBuffer _bb, FullRefresh obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public FullRefresh __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }


  /**
   * No other table may be open in the builder here; the returned offset is what a parent such as
   * InputMessage stores.
   */
  public static int createFullRefresh(FlatBufferBuilder builder) {
    builder.startTable(0);
    return FullRefresh.endFullRefresh(builder);
  }

  public static void startFullRefresh(FlatBufferBuilder builder) { builder.startTable(0); }
  public static int endFullRefresh(FlatBufferBuilder builder) { return builder.endTable(); }

  @Override
  public int pack(FlatBufferBuilder builder) { return createFullRefresh(builder); }
}
