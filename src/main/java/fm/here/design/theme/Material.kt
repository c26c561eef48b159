/*
 * Supplies the app's Material theme for Compose: fixed rounded shapes, one of two color sets
 * picked by a flag, and typography built from a font resolved against the current Android context.
 * Callers wrap UI in HereMaterialTheme, which passes these to MaterialTheme for the content.
 */
package fm.here.design.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Built once at file level and shared by every theme call; small, medium and large corners grow
 * from 12 to 25 dp.
 */
private val shapes =
    Shapes(
        small = RoundedCornerShape(12.dp),
        medium = RoundedCornerShape(20.dp),
        large = RoundedCornerShape(25.dp),
    )

/**
 * Dark set keeps white primaries on a dark background, so onPrimary and onSecondary flip to dark
 * for contrast.
 */
private val darkColors =
    with(ColorPalette) {
        Colors(
            primary = white,
            primaryVariant = white,
            secondary = white,
            secondaryVariant = white,
            background = darkPurple,
            surface = darkPurple,
            error = hereRed,
            onPrimary = darkPurple,
            onSecondary = darkPurple,
            onBackground = white,
            onSurface = white,
            onError = white,
            isLight = false,
        )
    }

private val lightColors =
    with(ColorPalette) {
        Colors(
            primary = herePurple,
            primaryVariant = darkPurple,
            secondary = hereEmerald,
            secondaryVariant = hereGreen,
            background = white,
            surface = white,
            error = hereRed,
            onPrimary = white,
            onSecondary = black,
            onBackground = darkPurple,
            onSurface = darkPurple,
            onError = white,
            isLight = true,
        )
    }

@Composable
fun HereMaterialTheme(lightMode: Boolean, content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Keyed on context, so the font is resolved again only when the context changes, not on every
    // recomposition; the result becomes the Typography default font family.
    val typography = remember(context) { Typography(UiFont.Default.resolve(context)) }

    MaterialTheme(
        colors = if (lightMode) lightColors else darkColors,
        typography = typography,
        shapes = shapes,
        content = content,
    )
}
