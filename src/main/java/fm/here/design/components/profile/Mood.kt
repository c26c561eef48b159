/*
 * Holds a profile mood as text with an optional theme, in which colors and font may each be null;
 * companion EMPTY instances supply defaults.
 */
package fm.here.design.components.profile

import androidx.compose.ui.graphics.Color

data class Mood(
    val text: String,
    val theme: Theme? = null,
) {
    data class Theme(
        val colors: Colors?,
        val primaryFont: String?,
    ) {
        data class Colors(
            val primaryForeground: Color?,
            val primaryBackground: Color?,
        )
        companion object {
            /**
             * Internal, so visible only within this module; Mood.EMPTY uses a null theme rather
             * than this instance.
             */
            internal val EMPTY = Theme(
                colors = null,
                primaryFont = null,
            )
        }
    }

    companion object {
        val EMPTY = Mood(
            text = "",
            theme = null,
        )
    }
}
