/*
 * Hands out the shared G2PProductSerializer instance to kotlinx serialization callers.
 */
package account.token;

import kotlinx.serialization.KSerializer;

public final class G2PProductCompanion {
    public final KSerializer serializer() {
        return G2PProductSerializer.INSTANCE;
    }
}
