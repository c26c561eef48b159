/*
 * Draws a profile backdrop from imageUrl, cropped to fill its bounds and centred. The same
 * confetti painter, built from key and a colour, is passed as the image's placeholder, error and
 * fallback painter.
 */
package fm.here.design.components.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette

private val DefaultBackground = ColorPalette.hereBlue

@Composable
public fun ProfileBackground(
    key: String,
    imageUrl: MediaSource?,
    fallbackColor: Color?,
    modifier: Modifier = Modifier,
) {
    // A null fallbackColor falls back to ColorPalette.hereBlue, so the confetti painter always
    // gets a colour.
    val fallback = fallbackColor ?: DefaultBackground
    val placeholderPainter = rememberConfettiPainter(key, fallback)

    Image(
        source = imageUrl,
        contentDescription = null,
        placeholder = placeholderPainter,
        error = placeholderPainter,
        fallback = placeholderPainter,
        modifier = modifier,
        alignment = Alignment.Center,
        contentScale = ContentScale.Crop,
    )
}
