/*
 * Plays a remote video on an embedded Android surface, with a tap-toggled overlay for mute,
 * play/pause and seeking. All playback state lives in the object from rememberVideoState. The
 * composable reads its flags and times to draw the UI, and sends user actions back through its
 * methods. The surface is passed to that object through onSurfaceReady when it is created. Shown
 * controls hide themselves after two seconds unless the user is seeking.
 */
package fm.here.ui.features.mediaviewer.video

import androidx.compose.foundation.AndroidEmbeddedExternalSurface
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.data.toUri
import fm.here.design.components.CircleButton
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.Slider
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.ui.features.mediaviewer.MediaViewerOverlay
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun VideoViewer(
    source: MediaViewerOverlay.MediaViewerSource.Video,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // Every flag, time and control action below goes through this state object; the composable
    // keeps only the visibility of the controls itself.
    val state = rememberVideoState(source.url.toUri())

    // Controls start hidden; a tap anywhere in the outer box flips this flag.
    var showControls by remember { mutableStateOf(false) }

    val mediaPlayerState = state.mediaPlayerState
    // The effect restarts whenever showControls or mediaPlayerState changes, which cancels the
    // pending delay and starts a new two-second countdown. For example, if the controls appear at
    // 0 s and the player state changes at 1.5 s, they hide at about 3.5 s.
    LaunchedEffect(showControls, mediaPlayerState) {
        if (showControls) {
            delay(2.seconds)
            // If the user is still dragging the slider when the delay ends, the controls stay
            // visible until showControls or mediaPlayerState changes again, because isSeeking is
            // not an effect key.
            if (isActive && !state.isSeeking) {
                showControls = false
            }
        }
    }

    Box(
        modifier = modifier
            .padding(contentPadding)
            .fillMaxHeight()
            .pointerInput(Unit) {
                // The gesture detector is installed once, keyed on Unit. It still sees current
                // values because it reads and writes showControls through the delegated state.
                detectTapGestures {
                    showControls = !showControls
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // While loading, an image loaded from the same URL fills the outer box behind the video
        // area as a placeholder.
        if (state.isLoading) {
            Image(
                source = MediaSource.Remote(source.url.toUri(), MediaSource.AssetType.ChatAsset),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .align(Alignment.Center),
                contentScale = ContentScale.Fit,
            )
        }

        // This inner box is centred and sized to the video's aspect ratio, so the surface, spinner
        // and overlay all share the video's bounds. The overlay buttons are therefore placed at
        // the video's corners, not the screen's.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .aspectRatio(state.videoAspectRatio),
            contentAlignment = Alignment.TopStart,
        ) {
            AndroidEmbeddedExternalSurface(
                modifier = Modifier.matchParentSize(),
            ) {
                // The surface width and height are ignored; only the surface itself is handed to
                // the state.
                onSurface { surface, _, _ ->
                    state.onSurfaceReady(surface)
                }
            }

            // The spinner is drawn on top of the surface, centred in the video bounds, for as long
            // as isLoading is true.
            if (state.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = ColorPalette.hereGreen,
                    trackColor = ColorPalette.faintPurple,
                )
            }

            // The overlay fills the video bounds and fades in or out as showControls changes.
            androidx.compose.animation.AnimatedVisibility(
                visible = showControls,
                modifier = Modifier.matchParentSize(),
            ) {
                Box(
                    contentAlignment = Alignment.TopStart,
                ) {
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

                    CircleButton(
                        onClick = state::togglePlayback,
                        modifier = Modifier.align(Alignment.Center),
                        backgroundColor = ColorPalette.halfBlack,
                    ) {
                        Icon(
                            painter = if (state.isPlaying) Icons.pause else Icons.play,
                            contentDescription = null,
                        )
                    }

                    // The seek bar and times are shown only once a non-zero duration is known,
                    // which also keeps the division below from dividing by zero.
                    if (state.videoDuration != Duration.ZERO) {
                        Column(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .background(
                                    Brush.verticalGradient(
                                        0f to ColorPalette.darkPurple.copy(alpha = 0f),
                                        1f to ColorPalette.darkPurple,
                                    ),
                                )
                                .padding(horizontal = 24.dp, vertical = 8.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The slider position is the fraction of the duration played so far.
                            // For example, 15000 ms played of a 60000 ms video gives 0.25.
                            val seekPosition by remember {
                                derivedStateOf {
                                    state.currentPlayTime.inWholeMilliseconds.toFloat() /
                                            state.videoDuration.inWholeMilliseconds
                                }
                            }
                            // onSeeking receives each slider value while the user drags, and
                            // onSeekFinished runs when the drag ends.
                            Slider(
                                value = seekPosition,
                                onValueChange = state::onSeeking,
                                modifier = Modifier.fillMaxWidth(),
                                activeColor = ColorPalette.hereBrightGreen,
                                onValueChangeFinished = state::onSeekFinished,
                            )

                            val dateTimeFormatter = LocalDateTimeFormatter.current

                            Row(
                                modifier = Modifier
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The elapsed time is on the left and the total duration on the
                                // right; roundUp is set only for the total.
                                Text(
                                    text = dateTimeFormatter.formatElapsedTime(state.currentPlayTime),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.W500,
                                )

                                Text(
                                    text = dateTimeFormatter.formatElapsedTime(
                                        state.videoDuration,
                                        roundUp = true,
                                    ),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.W500,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
