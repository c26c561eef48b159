/*
 * Draws the media viewer as a transparent scaffold with a close button in the top bar and a
 * full-size body chosen by source type. Images go to a private image viewer driven by a remembered
 * ImageViewerState, and videos go to VideoViewer. The close button and the image viewer's onClose
 * both send GoBack through state.send.
 */
package fm.here.ui.features.mediaviewer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.TopBar
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.ui.features.mediaviewer.video.VideoViewer
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.consumeTaps

/**
 * Delegates to MediaViewerContent, which can also be called on its own with a default modifier.
 */
public object MediaViewerUi : Ui<MediaViewer.State> {

  @Composable
  override fun Content(state: MediaViewer.State, modifier: Modifier) {
    MediaViewerContent(state = state, modifier = modifier)
  }
}

@Composable
internal fun MediaViewerContent(state: MediaViewer.State, modifier: Modifier = Modifier) {
    // The background is a transparent ColorPainter, so the scaffold paints no fill of its own.
    Scaffold(
        modifier = modifier.consumeTaps(),
        topBar = {
            TopBar(
                title = {},
                modifier = Modifier.padding(it),
                navigationIcon = {
                    val onClose = remember(state) { { state.send(MediaViewer.Event.GoBack) } }

                    IconButton(onClick = onClose, content = ComposableSingletonsMediaViewerUi.closeIcon)
                }
            )
        },
        bottomBar = {},
        background = ColorPainter(Color.Transparent),
        content = { padding: PaddingValues ->
            when (val source = state.source) {
                is MediaViewerOverlay.MediaViewerSource.Image -> {
                    // Remembered without keys, so the same ImageViewerState lasts across
                    // recompositions while this branch stays composed; switching to a video source
                    // drops it.
                    val viewerState = remember { ImageViewerState() }
                    // Keyed on state, so the callback is rebuilt whenever a new State, and with it
                    // a new send, arrives.
                    val onClose = remember(state) { { state.send(MediaViewer.Event.GoBack) } }

                    ImageViewer(
                        source = source,
                        state = viewerState,
                        onClose = onClose,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = padding
                    )
                }
                is MediaViewerOverlay.MediaViewerSource.Video -> {
                    VideoViewer(
                        source = source,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = padding
                    )
                }
            }
        }
    )
}

@Composable
private fun ImageViewer(
    source: MediaViewerOverlay.MediaViewerSource.Image,
    state: ImageViewerState,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues()
) {
    // The scaffold's content padding is applied to the box, and the image is centred in the space
    // that remains.
    Box(
        modifier.padding(contentPadding),
        contentAlignment = Alignment.Center
    ) {
        // gestures and transform are members of ImageViewerState reached through with(state);
        // gestures receives onClose, and this chain places gestures outside transform.
        Image(
            source = source.url.toDesign(MediaSource.AssetType.ChatAsset),
            contentDescription = null,
            modifier = with(state) { Modifier.fillMaxSize().gestures(onClose).transform() },
            contentScale = ContentScale.Fit
        )
    }
}
