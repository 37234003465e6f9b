// Stand-in for a small callback type of the dashboard libraries (not served by any registry).
package insets

/** The status-bar ([top]) and navigation-bar ([bottom]) insets, in pixels. */
data class WindowInsetsState(val top: Int, val bottom: Int)
