package firebase.installations

/**
 * Pairs an installation id with an auth token as a value type. Equality and hash both use the two
 * fields, with null matching null and hashing to 0. toString prints the token in full.
 */
class FirebaseInstallationId(
    val fid: String?,
    val authToken: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FirebaseInstallationId) return false

        if (fid != other.fid) return false
        if (authToken != other.authToken) return false

        return true
    }

    override fun hashCode(): Int {
        var result = fid?.hashCode() ?: 0
        // With both fields null the hash is 0.
        result = 31 * result + (authToken?.hashCode() ?: 0)
        return result
    }

    override fun toString() =
        "FirebaseInstallationId(fid=$fid, authToken=$authToken)"
}
