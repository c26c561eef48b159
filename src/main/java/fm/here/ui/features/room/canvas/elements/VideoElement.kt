/*
 * Draws a video board element: a dimmed, cropped thumbnail sits underneath a TextureView, and an
 * overlay on top holds a loading spinner, a mute toggle, a short-lived play/pause icon and an
 * optional remix button. All playback goes through VideoElementState. The view passes its surface
 * to onSurfaceReady, and taps call togglePlayback or toggleAudio. The composable reads isPlaying,
 * isMuted, videoAspectRatio and mediaPlayerState to decide what to draw. The remix button exists
 * only when the scope supplies remixElement, and it shows while selection highlights this
 * element's id.
 */
package fm.here.ui.features.room.canvas.elements

import android.view.TextureView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.AnimatedOnTopLayer
import fm.here.design.components.CircleButton
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.util.applyListener
import fm.here.media.mediaplayer.MediaPlaybackState
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.crashContext
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

@Composable
internal fun VideoElementScope.VideoElementContent(
    boardElement: BoardElement.Video,
    isSelected: Boolean,
    state: VideoElementState,
    modifier: Modifier = Modifier,
) {
    // This UI-only flag survives recomposition and is set only by the LaunchedEffect near the end.
    var showPlaybackIcon by remember { mutableStateOf(false) }

    // The horizontal flip is applied before the clip, so the thumbnail, video, buttons and icons
    // all mirror together inside the same rounded shape.
    BoxWithConstraints(
        modifier = modifier
            .crashContext("video element content")
            .run { if (boardElement.isMirrored) scale(-1f, 1f) else this }
            .clip(RoundedCornerShape(32.dp)),
    ) {
        // This is the width-to-height ratio of the space on offer. A 300×200 dp box gives 1.5,
        // which is compared with the video's ratio below.
        val boxAspectRatio = maxWidth / maxHeight

        // The thumbnail fills the box at 75% opacity beneath the video view. Because the view is
        // not opaque, the thumbnail can show wherever the view draws nothing.
        Image(
            source = state.videoThumbnail
                ?.toDesign(MediaSource.AssetType.RoomAsset),
            contentDescription = null,
            modifier = Modifier
                .matchParentSize()
                .alpha(0.75f),
            contentScale = ContentScale.Crop,
        )

        AndroidView(
            factory = { context ->
                TextureView(context)
                    .apply { isOpaque = false }
                    .applyListener {
                        // Each time the factory creates the view, it registers
                        // state.onSurfaceReady through applyListener's surfaceReady hook, and the
                        // player's output surface reaches the state that way.
                        surfaceReady(state::onSurfaceReady)
                    }
            },
            // Fit the video inside the box along whichever side constrains it
            modifier = Modifier
                .align(Alignment.Center)
                .run {
                    // A 16:9 video (about 1.78) in a 300×200 dp box (1.5) takes this branch and is
                    // sized from the box's full height. A 4:3 video (about 1.33) takes the else
                    // branch and is sized from the full width.
                    if (state.videoAspectRatio > boxAspectRatio) {
                        fillMaxHeight()
                            .aspectRatio(ratio = state.videoAspectRatio, matchHeightConstraintsFirst = true)
                    } else {
                        fillMaxWidth()
                            .aspectRatio(ratio = state.videoAspectRatio)
                    }
                },
        )

        Box(
            modifier = Modifier
                .run {
                    // Tapping toggles playback only while the element is selected and the player
                    // reports it is prepared. Otherwise the overlay has no click handler at all.
                    if (isSelected && state.mediaPlayerState.isPrepared) {
                        matchParentSize().clickable(onClick = state::togglePlayback)
                    } else {
                        matchParentSize()
                    }
                }
                .padding(8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The spinner shares the top-end corner with the mute button and is drawn first, so
            // the button sits on top of it.
            if (state.mediaPlayerState is MediaPlaybackState.Loading) {
                CircularProgressIndicator(
                    color = ColorPalette.hereBrightGreen,
                    trackColor = ColorPalette.faintPurple,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp),
                )
            }
            // The mute toggle is shown and clickable whatever the selection or preparation state.
            CircleButton(
                onClick = state::toggleAudio,
                modifier = Modifier.align(Alignment.TopEnd),
                backgroundColor = ColorPalette.white,
                contentPadding = PaddingValues(8.dp),
            ) {
                Icon(
                    painter = if (state.isMuted) Icons.speakerMute else Icons.speakerUnmute,
                    contentDescription = null,
                    tint = ColorPalette.darkPurple,
                )
            }
        }

        AnimatedVisibility(
            visible = showPlaybackIcon,
            modifier = Modifier.align(Alignment.Center),
            enter = scaleIn() + fadeIn(),
            exit = scaleOut() + fadeOut(),
        ) {
            // The icon matches the playing state just switched to. It is centred at 20% of the
            // box, and never smaller than 48 dp.
            Icon(
                painter = if (state.isPlaying) Icons.play else Icons.pause,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize(0.2f)
                    .sizeIn(minWidth = 48.dp, minHeight = 48.dp),
            )
        }

        // Briefly show the playback icon whenever the playing state changes
        LaunchedEffect(state.isPlaying) {
            // The effect is keyed on isPlaying, so each change cancels a pending hide and restarts
            // it. Quick toggles keep the icon visible until 500 ms after the last one. The effect
            // also runs on first composition, so the icon flashes once when the element appears.
            showPlaybackIcon = true
            delay(500.milliseconds)
            showPlaybackIcon = false
        }

        if (remixElement != null) {
            // Wrapping the highlight check in derivedStateOf means that only a change in this
            // element's own highlighted status updates showRemixAction.
            val showRemixAction by remember {
                derivedStateOf { selection.isHighlighted(boardElement.id) }
            }

            AnimatedOnTopLayer(
                visible = showRemixAction,
                modifier = Modifier.align(Alignment.TopCenter),
            ) {
                // The button is rotated by the element's rotation in degrees, and it shows
                // whenever the value the layer passes in is true.
                this.AnimatedVisibility(
                    visible = { it },
                    modifier = Modifier.rotate(boardElement.rotation.degrees),
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    // A tap passes this element's id to the scope's remix callback.
                    RemixButton(
                        onClick = { remixElement?.invoke(boardElement.id) },
                    )
                }
            }
        }
    }
}
