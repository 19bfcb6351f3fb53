package app.session3;

import kotlinx.serialization.KSerializer;

public final class StateSerializersA {
    public final KSerializer serializer() {
        // Hands back the generated SessionInfoResponse serializer.
        return SessionInfoResponse.Companion.serializer();
    }
}
