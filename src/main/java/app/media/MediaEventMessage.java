// Generated form of the table MediaEventMessage in src/main/fbs/remote_control.fbs: a payload of the host's
// MessageContainer that MediaSessionController reads and publishes.
package app.media;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;

public final class MediaEventMessage extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public MediaEventMessage __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }
}
