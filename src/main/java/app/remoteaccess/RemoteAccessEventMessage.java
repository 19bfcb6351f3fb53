// Generated form of the table RemoteAccessEventMessage in src/main/fbs/remote_control.fbs: a payload of the host's
// MessageContainer that MediaSessionController reads and publishes.
package app.remoteaccess;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;

public final class RemoteAccessEventMessage extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public RemoteAccessEventMessage __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }
}
