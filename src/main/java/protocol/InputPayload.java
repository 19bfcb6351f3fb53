package protocol;

import com.google.flatbuffers.FlatBufferBuilder;

/** A member of the InputPayload union (remote_control.fbs) in its object form: writes itself into a builder. */
public interface InputPayload {
    int pack(FlatBufferBuilder builder);
}
