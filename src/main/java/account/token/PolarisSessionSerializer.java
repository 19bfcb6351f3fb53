/*
 * Supplies the shared RefreshSynapseTokenModelSerializer instance as the kotlinx serializer here.
 */
package account.token;

import kotlinx.serialization.KSerializer;

public final class PolarisSessionSerializer {
    public final KSerializer serializer() {
        return RefreshSynapseTokenModelSerializer.INSTANCE;
    }
}
