/*
 * Value that groups a fragment's name and level with the hash code of its root view.
 */
package sdk.pendo.io.ui

internal data class FragmentInfo(
    val fragmentName: String,
    val fragmentLevel: Int,
    val rootViewHashCode: Int
)
