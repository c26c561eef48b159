/*
 * Holds orientation, font scale and multi-window flag for page loads.
 */
package fm.here.core.analytics

data class ScreenInfo(
    val orientation: String?,
    val fontScale: Float,
    val multiWindowMode: Boolean,
)
