package app.session3;

import kotlinx.serialization.KSerializer;

public final class StateSerializersC {
    public final KSerializer serializer() {
        // SessionPlatform's serializer, cached by its companion.
        return SessionPlatform.Companion.serializer();
    }
}
