/*
 * Pairs a background colour with a content colour for alert dialog buttons. Three fixed styles
 * take their pair from the palette, and Custom takes any pair. Every case exposes the same two
 * properties, so callers can read them without checking which style they have.
 */
package fm.here.design.components

import androidx.compose.ui.graphics.Color

import fm.here.design.theme.ColorPalette

sealed interface AlertDialogButtonStyle {
    /**
     * These getters read the palette each time they are called instead of storing the colour.
     */
    data object Default : AlertDialogButtonStyle {
        override val color: Color
            get() = ColorPalette.hereOffWhite

        override val contentColor: Color
            get() = ColorPalette.darkPurple
    }

    data object Emphasized : AlertDialogButtonStyle {
        override val color: Color
            get() = ColorPalette.herePurple

        override val contentColor: Color
            get() = ColorPalette.white
    }

    data object Destructive : AlertDialogButtonStyle {
        override val color: Color
            get() = ColorPalette.hereRed

        override val contentColor: Color
            get() = ColorPalette.white
    }

    /**
     * Custom is a data class, so two instances with the same colours compare equal.
     */
    data class Custom(
        override val color: Color,
        override val contentColor: Color,
    ) : AlertDialogButtonStyle

    val color: Color
    val contentColor: Color
}
