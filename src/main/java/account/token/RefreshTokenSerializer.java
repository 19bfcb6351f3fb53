package account.token;

import serialization.SerialSerializer;

/**
 * Despite its name, it returns only the shared SynapseTokenSerializer instance.
 */
public final class RefreshTokenSerializer {
    public final SerialSerializer serializer() {
        return SynapseTokenSerializer.INSTANCE;
    }
}
