/*
 * Composable content wrapper with two modes picked by kind. Kind 0 hands the owner's compose view
 * and the wrapped content to AndroidCompositionLocals_androidKt.a. Other kinds add the composer's
 * object to an inspection slot-table set when one is found. They then pass a bind coroutine and
 * then an await coroutine to b0_2.e with the view. Finally they give b0_2.a a new kind-0 instance
 * of this class, so the content itself goes through the kind-0 path.
 */
package app.compose

import android.view.View
import androidx.compose.runtime.b0_2
import androidx.compose.runtime.h2_2
import androidx.compose.runtime.k2
import androidx.compose.runtime.m_2
import androidx.compose.runtime.n_2
import androidx.compose.runtime.t_2
import androidx.compose.runtime.z_2
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.composition.ComposableLambdas
import app.tooling.InspectionTables
import com.rallaro.R

class ComposeViewContentLambda(
    val owner: ComposeViewHolder,
    val content: Function2<Any?, Any?, Any?>,
    val kind: Int,
) : Function2<Any?, Any?, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as n_2
        val p2 = p2 as Number
        // Both flags come from the low bits of the second argument: 3 gives true and 1, while 2
        // gives false and 0.
        val condition1 = (p2.toInt() and 3) != 2
        val condition = p2.toInt() and 1
        val p1 = composer as t_2
        // If this check fails, the body is skipped and the else branch runs.
        if (p1.H(condition, condition1)) {
            when (kind) {
                0 -> {
                    AndroidCompositionLocals_androidKt.a(owner.composeView, content, p1, 0)
                }

                else -> {
                    val owner = owner
                    val view: View = owner.composeView
                    val tag = view.getTag(R.id.inspection_slot_table_set)
                    var set: MutableSet<Any?>? = if (tag is MutableSet<*>) tag as MutableSet<Any?> else null
                    if (set == null) {
                        // Fall back to the inspection table set of the parent view
                        val parent = view.parent
                        val view = if (parent is View) parent else null
                        val tag = view?.getTag(R.id.inspection_slot_table_set)
                        set = if (tag is MutableSet<*>) tag as MutableSet<Any?> else null
                    }
                    // With no set, registration is skipped but the coroutines and content still
                    // run.
                    if (set != null) {
                        // Built once from g and cached in Q, so later passes add the same instance
                        // again.
                        val objectValue = p1.Q ?: z_2(p1.g).also {
                            p1.Q = it
                        }
                        set.add(objectValue)
                        p1.p = true
                        p1.B = true
                        p1.c.f()
                        p1.G.f()
                        val k2: k2 = p1.H
                        val a: h2_2 = k2.a
                        k2.e = a.y0
                        k2.f = a.z0
                    }
                    var coroutineHolder = p1.h(owner)
                    var obj = p1.E()
                    val companion = m_2.a
                    // A new bind coroutine is stored through Y only when h reports true for owner
                    // or E returns m_2.a; otherwise the stored one is reused.
                    if (coroutineHolder || obj == companion) {
                        obj = ComposeViewBindCoroutine(owner)
                        p1.Y(obj)
                    }
                    b0_2.e(p1, view, obj as Function2<Any?, Any?, Any?>)
                    coroutineHolder = p1.h(owner)
                    obj = p1.E()
                    // Same check again for the await coroutine, which reaches b0_2.e only after
                    // the bind one.
                    if (coroutineHolder || obj == companion) {
                        obj = ComposeViewAwaitCoroutine(owner)
                        p1.Y(obj)
                    }
                    b0_2.e(p1, view, obj as Function2<Any?, Any?, Any?>)
                    b0_2.a(
                        InspectionTables.localTables.a(set),
                        ComposableLambdas.create(-1193460702, ComposeViewContentLambda(owner, content, 0), p1),
                        p1,
                        56
                    )
                }
            }
        } else {
            p1.K()
        }
    }
}
