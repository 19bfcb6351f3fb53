// Generated form of the table MonitorSelection in src/main/fbs/remote_control.fbs, with the object form
// (public fields, pack) that the app fills in.
package protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The public monitorId feeds pack, while monitorId() reads only from a buffer assigned through
 * getRootAsMonitorSelection or __assign.
 */
@SuppressWarnings("unused")
public final class MonitorSelection extends Table implements InputPayload {
  public int monitorId;

  public MonitorSelection() { }
  public MonitorSelection(int monitorId) { this.monitorId = monitorId; }

  public static MonitorSelection getRootAsMonitorSelection(ByteBuffer _bb) { return getRootAsMonitorSelection(_bb, new MonitorSelection()); }
  /**
   * Sets the buffer to little-endian in place, then adds the root offset at its position to that
   * position to find the table.
   */
  public static MonitorSelection getRootAsMonitorSelection(ByteBuffer _bb, MonitorSelection obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public MonitorSelection __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public int monitorId() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  /**
   * Must be called with no other table open in the builder; the returned offset is what
   * InputMessage stores as its payload.
   */
  public static int createMonitorSelection(FlatBufferBuilder builder, int monitorId) {
    builder.startTable(1);
    MonitorSelection.addMonitorId(builder, monitorId);
    return MonitorSelection.endMonitorSelection(builder);
  }

  public static void startMonitorSelection(FlatBufferBuilder builder) { builder.startTable(1); }
  /**
   * A monitorId of 0 equals the default and is not stored, so the table comes out empty and
   * monitorId() still reads 0.
   */
  public static void addMonitorId(FlatBufferBuilder builder, int monitorId) { builder.addInt(0, monitorId, 0); }
  public static int endMonitorSelection(FlatBufferBuilder builder) { return builder.endTable(); }

  @Override
  public int pack(FlatBufferBuilder builder) { return createMonitorSelection(builder, monitorId); }
}
