package views

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Depth-first searches of a view tree, the root included. */
object ViewLookup {
    fun findRecyclerView(view: View): RecyclerView? = find(view, RecyclerView::class.java)

    /** The text of the first TextView in [view]. */
    fun findLabelText(view: View): String? = find(view, TextView::class.java)?.text?.toString()

    /**
     * The search is pre-order: the root, then the children in order. It returns the first match,
     * or null when none is found.
     */
    fun <T : View> find(view: View, type: Class<T>): T? {
        // isInstance also accepts subclasses of type.
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i), type)?.let { return it }
            }
        }
        return null
    }
}
