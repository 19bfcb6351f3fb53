/*
 * Joins two contexts into one, treating left as coming before right. Folds visit every left
 * element before any right element, all and any combine both sides, and equality compares the two
 * sides pairwise.
 */
package coroutine.context

class CombinedContext(val left: Context, val right: Context) : Context {
    /**
     * The left side's fold result becomes the initial value of the right side's fold.
     */
    override fun <R> foldIn(initial: R, operation: (R, ContextElement) -> R): R =
            right.foldIn(left.foldIn(initial, operation), operation)

    override fun all(predicate: (ContextElement) -> Boolean): Boolean =
            left.all(predicate) && right.all(predicate)

    override fun any(predicate: (ContextElement) -> Boolean) = left.any(predicate) || right.any(predicate)

    override fun equals(other: Any?) = other is CombinedContext &&
            left == other.left && right == other.right

    /**
     * Left and right are weighted differently, so swapping the two sides generally changes the
     * hash.
     */
    override fun hashCode() = left.hashCode() + 31 * this.right.hashCode()
    /**
     * With elements a and b this gives "[a, b]".
     */
    override fun toString(): String =
            "[${foldIn("", CombinedToStringFolder)}]"
}
