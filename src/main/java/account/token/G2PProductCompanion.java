package account.token;

import serialization.SerialSerializer;

/**
 * Hands out the shared G2PProductSerializer instance instead of creating one per call.
 */
public final class G2PProductCompanion {
    public final SerialSerializer serializer() {
        return G2PProductSerializer.INSTANCE;
    }
}
