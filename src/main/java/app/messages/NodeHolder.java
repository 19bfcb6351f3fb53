package app.messages;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;

/**
 * The host's monitor-list table (MonitorList in src/main/fbs/remote_control.fbs, endpoint message
 * type 4) as AppEventHandler (kind 4) reads it, field by field: the monitors vector at vtable
 * offset 4, the active monitor's index at 8, the selected one's id at 10.
 */
public final class NodeHolder extends Table {
  public NodeHolder __assign(int _i, ByteBuffer _bb) { __reset(_i, _bb); return this; }

  public int offset(int vtableOffset) { return __offset(vtableOffset); }

  public ByteBuffer getBuffer() { return bb; }

  public int getPosition() { return bb_pos; }
}
