package app.session3;

import kotlinx.serialization.KSerializer;

public final class StateSerializersB {
    public final KSerializer serializer() {
        // SessionType's serializer, cached by its companion.
        return SessionType.Companion.serializer();
    }
}
