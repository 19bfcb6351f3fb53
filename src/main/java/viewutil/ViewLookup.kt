package viewutil

import android.view.View
import androidx.viewbinding.ViewBindings

/** The view bindings' lookup of a required child view by id (null when the layout lacks it). */
object ViewLookup {
    fun findChildViewById(id: Int, view: View): View? = ViewBindings.findChildViewById(view, id)
}
