package app.session3;

import kotlinx.serialization.KSerializer;

public final class StateSerializersC {
    public final KSerializer serializer() {
        // Reads SessionPlatform's cached serializer delegate; the cast assumes it holds a
        // KSerializer.
        return (KSerializer) SessionPlatform.access$get$cachedSerializer$delegate$cp().getValue();
    }
}
