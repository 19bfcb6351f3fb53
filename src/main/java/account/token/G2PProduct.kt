package account.token

import kotlinx.serialization.Serializable

/**
 * Represents the `g2p` product block within a Synapse token.
 *
 * @property memberKey is the user's member key for this product.
 * @property membershipKey is the membership identifier key.
 * @property accountKey is the account key tied to the user.
 * @property isBeta is a boolean indicating if the user is in beta.
 * @property isNetNewUser is a boolean indicating if the user is a net new user.
 * @property plan is the [Plan] object detailing the subscription.
 */
@Serializable(with = G2PProductSerializer::class)
data class G2PProduct(
    val memberKey: String,
    val membershipKey: String,
    val accountKey: String,
    val isBeta: Boolean,
    val isNetNewUser: Boolean,
    val plan: Plan,
)
