/*
 * Holds a user's feature set, whose elements may be of any type.
 */
package user.account

data class StandardUser(
        val features: Set<*>
)
