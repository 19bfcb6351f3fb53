package handlers

/**
 * What the sign-in screen's update helper runs once start-up may go on without an update
 * (kind 15: the sign-in screen, whose views are already set up, stays as it is).
 */
class ResultHandler(@JvmField val kind: Int) : () -> Unit {
    override fun invoke() {}
}
