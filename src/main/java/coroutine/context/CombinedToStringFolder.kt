package coroutine.context

/**
 * Fold step that joins element strings with ", ". The first element stands alone and each later
 * one is appended after a comma.
 */
object CombinedToStringFolder : (String, ContextElement) -> String {
    override fun invoke(acc: String, element: ContextElement) = acc.let {
        if (it.isEmpty()) element.toString() else "$it, $element" }
}
