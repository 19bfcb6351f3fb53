package coroutine.context

/**
 * True for every element except those that are ExcludedElement.
 */
object NotElementPredicate : (ContextElement) -> Boolean {
    override fun invoke(it: ContextElement) = it !is ExcludedElement
}
