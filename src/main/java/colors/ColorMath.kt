package colors

import androidx.core.graphics.ColorUtils

/**
 * Stateless colour helpers, shared as one object.
 */
object ColorMath {
    /** Relative luminance of [color], from 0 (black) to 1 (white). */
    fun luminance(color: Int): Double = ColorUtils.calculateLuminance(color)
}
