/*
 * A tree node that holds a View or a Fragment only through a weak reference, so the tree does not
 * keep either one alive, together with a list of its child nodes.
 */
package sdk.pendo.io.ui

import android.view.View
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

internal class ViewHierarchyNode {
    private val reference: WeakReference<Any?>
    val children = ArrayList<ViewHierarchyNode>()

    constructor() {
        this.reference = WeakReference(null)
    }

    constructor(view: View?) {
        this.reference = WeakReference(view)
    }

    constructor(fragment: Fragment?) {
        this.reference = WeakReference(fragment)
    }

    fun addChild(child: ViewHierarchyNode) {
        this.children.add(child)
    }

    /**
     * Returns null if the referent was collected, was never set, or is a View rather than a
     * Fragment; getView works the same way for Views.
     */
    fun getFragment(): Fragment? {
        val `object` = this.reference.get()
        return if (`object` is Fragment) {
            `object`
        } else {
            null
        }
    }

    fun getView(): View? {
        val `object` = this.reference.get()
        return if (`object` is View) {
            `object`
        } else {
            null
        }
    }
}
