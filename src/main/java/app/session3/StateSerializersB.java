package app.session3;

import kotlinx.serialization.KSerializer;

public final class StateSerializersB {
    public final KSerializer serializer() {
        // Reads SessionType's cached serializer delegate; the cast assumes it holds a KSerializer.
        return (KSerializer) SessionType.access$get$cachedSerializer$delegate$cp().getValue();
    }
}
