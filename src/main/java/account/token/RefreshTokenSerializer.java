/*
 * Supplies the shared SynapseTokenSerializer instance as the kotlinx serializer here.
 */
package account.token;

import kotlinx.serialization.KSerializer;

public final class RefreshTokenSerializer {
    public final KSerializer serializer() {
        return SynapseTokenSerializer.INSTANCE;
    }
}
