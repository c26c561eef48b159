/*
 * Renders a chat video message from a URI. Until the state reports the player should show, it
 * draws a cropped preview image; then it fades in a TextureView whose surface is handed to the
 * state through onSurfaceReady. A mute toggle and, while loading, a progress spinner sit over the
 * top end corner. ChatVideo builds the state from the URI, while ChatVideoContent draws any state
 * it is given.
 */
package fm.here.ui.features.chats.chat

import android.net.Uri
import android.view.TextureView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.chat.MessageAlignment
import androidx.compose.ui.graphics.painter.ColorPainter
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.util.applyListener

/**
 * Upper bounds for the whole message box; the preview and the player both size within these
 * limits.
 */
private val MaxWidth = 300.dp
private val MaxHeight = 300.dp

@Composable
internal fun ChatVideo(
    videoUri: Uri,
    modifier: Modifier = Modifier,
    alignment: MessageAlignment = MessageAlignment.Start,
) {
    val videoState = rememberChatVideoState(videoUri)
    ChatVideoContent(videoState, modifier, alignment)
}

@Composable
internal fun ChatVideoContent(
    state: ChatVideoState,
    modifier: Modifier = Modifier,
    alignment: MessageAlignment = MessageAlignment.Start,
) {
    // Start pins content to the bottom start corner and End to the bottom end, so shorter media
    // hugs the sender's side.
    val contentAlignment = when (alignment) {
        MessageAlignment.Start -> Alignment.BottomStart
        MessageAlignment.End -> Alignment.BottomEnd
    }
    Box(
        modifier = modifier
            .sizeIn(maxWidth = MaxWidth, maxHeight = MaxHeight)
            .animateContentSize(
                animationSpec = tween()
            ),
        contentAlignment = contentAlignment
    ) {
        // The preview leaves composition as soon as showPlayer turns true, so it never sits under
        // the player.
        if (!state.showPlayer) {
            val media = MediaSource.Remote(
                state.videoUri,
                MediaSource.AssetType.ChatAsset
            )
            Image(
                source = media,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                placeholder = ColorPainter(ColorPalette.faintWhite),
                contentScale = ContentScale.Crop,
            )
        }
        AnimatedVisibility(
            visible = state.showPlayer,
            modifier = Modifier.align(contentAlignment),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            AndroidView(
                modifier = Modifier.aspectRatio(state.aspectRatio),
                factory = { context ->
                    TextureView(context)
                        .apply { isOpaque = false }
                        .applyListener {
                            surfaceReady(state::onSurfaceReady)
                        }
                }
            )
        }
        // Modifier order matters here: 8dp outer margin, a 32dp clickable circle, then 4dp inner
        // padding, leaving a 24dp glyph.
        Icon(
            painter = if (state.isMuted) Icons.speakerMute else Icons.speakerUnmute,
            contentDescription = null,
            modifier = Modifier
                .padding(8.dp)
                .size(32.dp)
                .clickable(onClick = state::onToggleMuteClick)
                .background(ColorPalette.halfPurple, CircleShape)
                .padding(4.dp)
                .align(Alignment.TopEnd),
            tint = ColorPalette.white,
        )
        // Drawn after the icon, so the spinner overlays the same top end corner while loading.
        if (state.isLoading) {
            CircularProgressIndicator(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp),
                color = ColorPalette.hereBrightGreen,
                trackColor = ColorPalette.faintPurple,
            )
        }
    }
}
