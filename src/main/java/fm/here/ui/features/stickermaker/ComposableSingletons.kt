/*
 * Holds three composable content lambdas as values of one object, so each lambda is built once and
 * shared by every caller that passes it as slot content. Two of them draw the replay or gallery
 * icon in dark purple inside a box. The third lays out the replay icon, an 8 dp gap and the retake
 * label in a row.
 */
package fm.here.ui.features.stickermaker

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R

internal object ComposableSingletons {
    /**
     * Unlike the replay lambdas, which pass null, this one gives the icon a localized content
     * description.
     */
    internal val galleryIcon: @Composable BoxScope.() -> Unit =
        {
            Icon(
                Icons.gallery,
                stringResource(R.string.revived_sticker_gallery),
                tint = ColorPalette.darkPurple,
            )
        }
    internal val replayIcon: @Composable BoxScope.() -> Unit =
        {
            Icon(Icons.replay, null, tint = ColorPalette.darkPurple)
        }
    /**
     * The icon has no description of its own; the Text beside it supplies the readable label.
     */
    internal val retakeButtonContent: @Composable RowScope.() -> Unit =
        {
            Icon(Icons.replay, null, tint = ColorPalette.darkPurple)
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.emotes_button_retake))
        }
}
