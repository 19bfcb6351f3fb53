/*
 * Holds the decoded claims of a session token together with its base64 text, and is serialized
 * through SynapseTokenSerializer. Equality and hashing compare the capabilities array by content
 * and include base64String, so that field has to be assigned before either is used.
 */
package account.token

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json

@Serializable(with = SynapseTokenSerializer::class)
data class SynapseToken(
    val sub: String,
    val name: String,
    val email: String,
    val sessionId: String,
    val companyId: String,
    val capabilities: Array<String>,
    val planType: String,
    val exp: Long,
    val g2p: G2PProduct
) {
    /**
     * Kept out of serialization; reading it before assignment throws, which also makes equals and
     * hashCode throw.
     */
    @Transient
    lateinit var base64String: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SynapseToken

        if (sub != other.sub) return false
        if (name != other.name) return false
        if (email != other.email) return false
        if (sessionId != other.sessionId) return false
        if (companyId != other.companyId) return false
        // Arrays compare by identity under ==, so contentEquals compares the capability lists
        // element by element.
        if (!capabilities.contentEquals(other.capabilities)) return false
        if (planType != other.planType) return false
        if (exp != other.exp) return false
        if (g2p != other.g2p) return false
        if (base64String != other.base64String) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sub.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + companyId.hashCode()
        result = 31 * result + capabilities.contentHashCode()
        result = 31 * result + planType.hashCode()
        result = 31 * result + exp.hashCode()
        result = 31 * result + g2p.hashCode()
        result = 31 * result + base64String.hashCode()
        return result
    }

    companion object {
        /**
         * Shared Json configuration that decodes enum names regardless of letter case.
         */
        val serializerDelegate = Json {
            decodeEnumsCaseInsensitive = true
        }
    }
}
