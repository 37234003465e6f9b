// Stand-in for a small callback type of the dashboard libraries (not served by any registry).
package insets

import android.view.View

/** Told the system-bar insets a view has to keep clear. */
fun interface InsetsListener {
    fun onApplyInsets(view: View?, insets: WindowInsetsState?)
}
