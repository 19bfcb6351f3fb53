// Generated form of the table Monitor in src/main/fbs/remote_control.fbs: one of the host's
// monitors in the monitor list it sends (id and display name).
package protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public final class Monitor extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public Monitor __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public int id() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String name() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }

  public static int createMonitor(FlatBufferBuilder builder, int id, int nameOffset) {
    builder.startTable(2);
    builder.addOffset(1, nameOffset, 0);
    builder.addInt(0, id, 0);
    return builder.endTable();
  }
}
