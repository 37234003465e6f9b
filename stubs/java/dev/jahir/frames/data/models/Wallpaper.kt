// Stand-in for the Frames dashboard library's wallpaper model (the library is not served by any registry).
package dev.jahir.frames.data.models

data class Wallpaper(val name: String, val url: String)
