/*
 * Describes optional per-profile theming as a nullable color set and a nullable font name.
 * Colors.Default supplies palette-based fallback colors.
 */
package fm.here.design.components.profile

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import fm.here.design.theme.ColorPalette

data class ProfileTheme(
    val colors: Colors?,
    val primaryFont: String?
) {

    data class Colors(
        val primaryForeground: Color,
        val primaryBackground: Brush,
        val secondaryForeground: Color,
        val secondaryBackground: Color
    ) {
        companion object {
            /**
             * The primary background is a Brush, so the plain palette color is wrapped in
             * SolidColor here.
             */
            val Default = Colors(
                primaryForeground = ColorPalette.white,
                primaryBackground = SolidColor(ColorPalette.darkPurple),
                secondaryForeground = ColorPalette.white,
                secondaryBackground = ColorPalette.herePurple
            )
        }
    }

    companion object {
        /**
         * Leaves both colors and font null.
         */
        val EMPTY = ProfileTheme(null, null)
    }
}
