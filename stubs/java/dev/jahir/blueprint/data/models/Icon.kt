// Stand-in for the Blueprint dashboard library's icon model (the library is not served by any registry).
package dev.jahir.blueprint.data.models

data class Icon(val name: String, val resId: Int)
