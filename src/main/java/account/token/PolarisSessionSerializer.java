package account.token;

import serialization.SerialSerializer;

/**
 * Despite its name, it returns only the shared RefreshSynapseTokenModelSerializer instance.
 */
public final class PolarisSessionSerializer {
    public final SerialSerializer serializer() {
        return RefreshSynapseTokenModelSerializer.INSTANCE;
    }
}
