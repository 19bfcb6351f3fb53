package app.session3;

import kotlinx.serialization.KSerializer;

public final class StateSerializersA {
    public final KSerializer serializer() {
        // Hands back SessionInfoResponseSerializer.INSTANCE instead of building a serializer per
        // call.
        return SessionInfoResponseSerializer.INSTANCE;
    }
}
