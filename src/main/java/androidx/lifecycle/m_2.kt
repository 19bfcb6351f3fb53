/*
 * Maps a lifecycle state to an event: a gives the downward one (RESUMED to ON_PAUSE), b the upward
 * one (INITIALIZED to ON_CREATE). States with no mapping give null.
 */
package androidx.lifecycle

object m_2 {
    @JvmStatic
    fun a(state: p_2): o_2? {
        return when (state) {
            p_2.CREATED -> o_2.ON_DESTROY
            p_2.STARTED -> o_2.ON_STOP
            p_2.RESUMED -> o_2.ON_PAUSE
            else -> null
        }
    }

    @JvmStatic
    fun b(state: p_2): o_2? {
        return when (state) {
            p_2.CREATED -> o_2.ON_START
            p_2.STARTED -> o_2.ON_RESUME
            p_2.INITIALIZED -> o_2.ON_CREATE
            else -> null
        }
    }
}
