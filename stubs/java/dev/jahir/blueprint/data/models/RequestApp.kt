// Stand-in for the Blueprint dashboard library's icon-request model (the library is not served by any registry).
package dev.jahir.blueprint.data.models

data class RequestApp(val name: String, val packageName: String)
