package account.token;

import serialization.SerialSerializer;

/**
 * Hands out the shared PlanSerializer instance instead of creating one per call.
 */
public final class PlanCompanion {
    public final SerialSerializer serializer() {
        return PlanSerializer.INSTANCE;
    }
}
