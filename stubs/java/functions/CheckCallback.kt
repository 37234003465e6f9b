// Stand-in for a small callback type of the dashboard libraries (not served by any registry).
package functions

import dev.jahir.blueprint.data.models.RequestApp

/** Told when a request card is checked or unchecked. */
fun interface CheckCallback {
    fun onCheckedChange(app: RequestApp, checked: Boolean)
}
