/*
 * Installs the app theme. HereTheme provides these values to everything in content through
 * composition locals: the light-mode flag, the matching content color, image loaders, a date-time
 * formatter, the default text style, selection colors, the ripple indication and a font resolver.
 * LightTheme reuses the image loaders of the enclosing composition and switches only the
 * light-mode values. The remembered values are keyed on context or lightMode, so they are rebuilt
 * only when those change. The ripple reads the content color and light mode provided here when it
 * draws.
 */
package fm.here.design.theme

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import fm.here.design.media.ImageLoaders
import fm.here.design.media.LocalImageLoaders
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.design.util.rememberLocalDateTimeFormatter
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

/**
 * Exposes the Colors object through a composable getter, so callers read it as HereTheme.colors
 * inside composition.
 */
object HereTheme {
    val colors: Colors
        @Composable
        @ReadOnlyComposable
        get() = Colors
}

@Composable
fun HereTheme(
    imageLoaders: ImageLoaders,
    lightMode: Boolean = false,
    content: @Composable () -> Unit
) {
    // Content color follows the mode: dark purple in light mode and white otherwise. Ripple color
    // and alpha are derived from these two locals.
    CompositionLocalProvider(
        LocalIsLightMode provides lightMode,
        LocalContentColor provides if (lightMode) ColorPalette.darkPurple else ColorPalette.white,
        LocalImageLoaders provides imageLoaders,
        LocalDateTimeFormatter provides rememberLocalDateTimeFormatter(),
        LocalTextStyle provides rememberDefaultTextStyle(),
        LocalTextSelectionColors provides rememberTextSelectionColors(lightMode),
        LocalIndication provides ripple(),
        LocalFontFamilyResolver provides rememberFontFamilyResolver(),
        content = content
    )
}

/**
 * Takes the image loaders already provided above it, so only the light-mode settings differ from
 * the enclosing theme.
 */
@Composable
fun LightTheme(content: @Composable () -> Unit) {
    HereTheme(
        imageLoaders = LocalImageLoaders.current,
        lightMode = true,
        content = content
    )
}

/**
 * With an unspecified radius and color, the material ripple picks its own size, and the color is
 * taken from LocalContentColor when the ripple draws.
 */
fun ripple(
    bounded: Boolean = true,
    radius: Dp = Dp.Unspecified,
    color: Color = Color.Unspecified
): IndicationNodeFactory = HereRipple(bounded, radius, color)

@Composable
private fun rememberTextSelectionColors(lightMode: Boolean) = remember(lightMode) {
    TextSelectionColors(
        handleColor = ColorPalette.herePurple,
        backgroundColor = if (lightMode) ColorPalette.herePurple.copy(alpha = .25f) else ColorPalette.white.copy(alpha = .25f),
    )
}

@Composable
private fun rememberDefaultTextStyle(): TextStyle {
    val context = LocalContext.current
    // Keyed on context because the default font is resolved from it. A 1.5em line height on 16sp
    // text gives 24sp lines.
    return remember(context) {
        TextStyle(
            fontFamily = UiFont.Default.resolve(context),
            fontWeight = FontWeight(400),
            fontSize = 16.sp,
            letterSpacing = 0.5.sp,
            lineHeight = 1.5.em
        )
    }
}

// Logs font loading failures together with the quoted font names found in the exception message.
@Composable
private fun rememberFontFamilyResolver(): FontFamily.Resolver {
    val context = LocalContext.current
    return remember(context) {
        // The lazy match takes each quoted name, so a message containing "Lato" and "Rye" logs
        // "Lato, Rye".
        val quotedPattern = "\"(.+?)\"".toRegex()
        val onException = CoroutineExceptionHandler { _, throwable ->
            val fonts = quotedPattern.findAll(throwable.message.orEmpty())
            Timber.tag("Fonts").w(throwable)
            Timber.tag("Fonts").e("Exception from font loading: ${fonts.joinToString { it.groupValues[1] }}")
        }
        // Asynchronous font loads run in this coroutine context, so their uncaught failures reach
        // the handler.
        createFontFamilyResolver(context, onException)
    }
}
