/*
 * Observer that, on attach, adds itself to the lifecycle and passes key f with provider s.a.Y to
 * registry.c, once only. At ON_DESTROY it removes itself and clears A, so a later attach is
 * allowed.
 */
package androidx.lifecycle

class q0_2(@JvmField val f: String, @JvmField val s: p0_2) : v_2, AutoCloseable {
    @JvmField
    var A = false

    fun a(lifecycle: q, registry: k5.d_2) {
        if (A) {
            throw IllegalStateException("Already attached to lifecycleOwner")
        }
        A = true
        lifecycle.a(this)
        val provider = s.a.Y as b5.n_2
        registry.c(f, provider)
    }

    override fun close() {}

    override fun onStateChanged(source: x, event: o_2) {
        if (event == o_2.ON_DESTROY) {
            A = false
            source.lifecycle.c(this)
        }
    }
}
