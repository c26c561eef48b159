/*
 * Shows a chat image aligned to the bottom start or bottom end of its box, depending on which side
 * the message sits. The image fills the available width up to a 400dp cap. It is cropped from the
 * same side it is aligned to. Any change in its measured size is animated with a default tween. A
 * null Uri gives the image a null source instead of a remote one.
 */
package fm.here.design.components.chat

import android.net.Uri
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.PreviewSurface

/**
 * Applied before fillMaxWidth, so a 600dp parent gives a 400dp image and a 320dp parent gives a
 * 320dp one.
 */
private val MaxWidth = 400.dp

@Composable
fun ChatImage(
    sourceUrl: Uri?,
    modifier: Modifier = Modifier,
    alignment: MessageAlignment = MessageAlignment.Start,
) {

    // Used both to place the image in the box and to anchor the crop, so the visible part stays on
    // the message's side.
    val boxAlignment = when (alignment) {
        MessageAlignment.Start -> Alignment.BottomStart
        MessageAlignment.End -> Alignment.BottomEnd
    }

    // Animates any change in the content's measured size rather than jumping to the new size.
    Box(
        modifier = modifier.animateContentSize(
            animationSpec = tween(),
        ),
        contentAlignment = boxAlignment,
    ) {
        Image(
            source = sourceUrl?.let {
                // Only reached for a non-null Uri. It tags the source as a chat asset.
                MediaSource.Remote(
                    url = sourceUrl,
                    assetType = MediaSource.AssetType.ChatAsset,
                )
            },
            contentDescription = null,
            modifier = Modifier
                .widthIn(max = MaxWidth)
                .fillMaxWidth(),
            contentScale = ContentScale.Crop,
            alignment = boxAlignment,
        )
    }

}

@Preview(showBackground = true)
@Composable
fun ChatImagePreview() {
    // The outer surface adds 8dp of padding around the inner surface.
    PreviewSurface(padding = 8.dp) {
        PreviewSurface {
            ChatImage(
                Uri.parse("https://google.com"),
                modifier = Modifier,
            )
        }
    }
}
