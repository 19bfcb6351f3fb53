package account.token

import kotlinx.serialization.Serializable

/**
 * Model holding a Synapse access token and its refresh token.
 * @property accessToken is the access token.
 * @property refreshToken is the refresh token.
 */
@Serializable(with = RefreshSynapseTokenModelSerializer::class)
data class RefreshSynapseTokenModel(
    val accessToken: String,
    val refreshToken: String
)
