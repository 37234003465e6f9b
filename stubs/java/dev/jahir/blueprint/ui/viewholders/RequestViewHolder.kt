// Stand-in for the Blueprint dashboard library's request card (the library is not served by any registry).
package dev.jahir.blueprint.ui.viewholders

import com.google.android.material.card.MaterialCardView
import dev.jahir.blueprint.data.models.RequestApp

/** A card of the request list; checking it selects its app for the request. */
object RequestViewHolder {
    /** Tells [callback] that [app]'s card was checked or unchecked. */
    @JvmStatic
    fun reportCheckedChange(callback: (RequestApp, Boolean) -> Unit, app: RequestApp, card: MaterialCardView?, checked: Boolean) {
        callback(app, checked)
    }
}
