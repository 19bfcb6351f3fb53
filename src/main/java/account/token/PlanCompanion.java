/*
 * Hands out the shared PlanSerializer instance to kotlinx serialization callers.
 */
package account.token;

import kotlinx.serialization.KSerializer;

public final class PlanCompanion {
    public final KSerializer serializer() {
        return PlanSerializer.INSTANCE;
    }
}
