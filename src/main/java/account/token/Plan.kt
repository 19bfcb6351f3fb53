package account.token

import kotlinx.serialization.Serializable

/**
 * Represents the subscription plan associated with a G2P product.
 *
 * @property isTrial is a boolean indicating whether it's a trial account.
 * @property isActive is a status indicating if the plan is active.
 * @property pcLimit is the PC limit of the plan.
 * @property tier is a string identifying the tier level.
 * @property description is the plan details description.
 * @property billingFrequency is the billing frequency.
 */
@Serializable(with = PlanSerializer::class)
data class Plan(
    val isTrial: Boolean,
    val isActive: Boolean,
    val pcLimit: Int,
    val tier: String,
    val description: String,
    val billingFrequency: String,
)
