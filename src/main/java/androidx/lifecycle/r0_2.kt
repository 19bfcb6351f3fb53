/*
 * Factory that ignores the requested class and extras and always returns a new v0_2.
 */
package androidx.lifecycle

import kotlin.jvm.internal.h_2
import app.extras.e_2

class r0_2 : d1_2 {
    override fun c(modelClass: h_2, extras: e_2): a1_2 = v0_2()
}
