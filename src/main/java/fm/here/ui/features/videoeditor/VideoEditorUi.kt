/*
 * Draws the video editor sheet from a VideoEditor.State and turns every user action into a
 * VideoEditor.Event passed to state.send. A TextureView shows the video and reports its surface
 * once ready, with playback controls laid over it. A trim timeline appears only once the video has
 * a non-zero duration, and a send button starts the export. VideoEditorUi is the Circuit entry
 * point and hands off to VideoEditorContent, while PlaybackControls builds the elapsed/total time
 * label. The previews render fixed sample states.
 */
package fm.here.ui.features.videoeditor

import android.content.Context
import android.graphics.Bitmap
import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.Button
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.components.buttonV1SizeModifier
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.design.util.applyListener
import fm.here.media.mediaplayer.MediaPlaybackState
import fm.here.ui.R
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.persistentListOf

object VideoEditorUi : Ui<VideoEditor.State> {

    @Composable
    override fun Content(
        state: VideoEditor.State,
        modifier: Modifier,
    ) {
        VideoEditorContent(
            state = state,
            modifier = modifier,
        )
    }
}

@Composable
internal fun VideoEditorContent(
    state: VideoEditor.State,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(ColorPalette.darkPurple)
            .consumeContentPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f, fill = false) lets the video area use at most the column's leftover
            // height without being forced to fill it, so the timeline and button below always keep
            // their space.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f, fill = false),
                contentAlignment = Alignment.TopStart,
            ) {
                // The view is sized to the video's aspect ratio and aligned to the bottom, so the
                // controls aligned the same way sit on its lower edge. The factory lambda is
                // remembered per state instance so it stays stable between recompositions.
                AndroidView(
                    modifier = Modifier.align(Alignment.BottomCenter)
                        .aspectRatio(state.videoAspectRatio),
                    factory = remember(state) {
                        { context: Context ->
                            TextureView(context).apply {
                                // A non-opaque TextureView lets the dark background show through
                                // wherever no video frame has been drawn.
                                isOpaque = false
                            }.applyListener {
                                // Once the TextureView has a surface, it is sent up in
                                // OnSurfaceReady, because playback has nowhere to render until
                                // then.
                                surfaceReady { surface ->
                                    state.send(VideoEditor.Event.OnSurfaceReady(surface))
                                }
                            }
                        }
                    },
                )
                // Declared after the video in the same Box, so it draws on top of it. A tap
                // anywhere on the control row sends OnTogglePlayBack.
                PlaybackControls(
                    playbackState = state.playbackState,
                    videoDuration = state.videoDuration,
                    currentPlayTime = state.currentPlayTime,
                    onClick = remember(state) {
                        { state.send(VideoEditor.Event.OnTogglePlayBack) }
                    },
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
            }
            Spacer(Modifier.height(16.dp))
            // The timeline is left out while videoDuration is Duration.ZERO, since there is then
            // no range to seek or trim over.
            if (state.videoDuration != Duration.ZERO) {
                // Range drags send OnTrimUpdated with the new start and end on each change, then a
                // single OnTrimFinished when the change ends. Seeking sends OnSeekTo separately.
                VideoEditorTimeline(
                    currentPlaybackTime = state.currentPlayTime,
                    maxTrimDuration = state.maxTrimDuration,
                    onSeekTo = remember(state) {
                        { time -> state.send(VideoEditor.Event.OnSeekTo(time)) }
                    },
                    onValueRangeChange = remember(state) {
                        { start, end -> state.send(VideoEditor.Event.OnTrimUpdated(start, end)) }
                    },
                    onValueRangeChangeFinished = remember(state) {
                        { state.send(VideoEditor.Event.OnTrimFinished) }
                    },
                    thumbnailCount = state.thumbnailCount,
                    thumbnails = state.thumbnails,
                    videoDuration = state.videoDuration,
                    modifier = Modifier
                        .background(ColorPalette.halfBlack, RoundedCornerShape(16.dp))
                        .clip(RoundedCornerShape(16.dp))
                        .padding(horizontal = 8.dp, vertical = 16.dp),

                    )
            }
            Spacer(Modifier.height(16.dp))
            // The button is disabled during export so a second OnExportClick can't be sent, and it
            // shows its progress indicator instead.
            Button(
                onClick = remember(state) {
                    { state.send(VideoEditor.Event.OnExportClick) }
                },
                modifier = buttonV1SizeModifier,
                enabled = !state.isExporting,
                progressIndicator = state.isExporting,
            ) {
                // The label and icon are hidden during export so only the progress indicator is
                // visible.
                if (!state.isExporting) {
                    Text(text = stringResource(R.string.button_send))
                    Icon(Icons.message, contentDescription = null)
                }
            }
        }
    }
}

@Composable
internal fun PlaybackControls(
    playbackState: MediaPlaybackState,
    videoDuration: Duration,
    currentPlayTime: Duration,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters here: the bottom padding sits outside the background, so the gap
    // stays transparent. The clip comes before clickable so the ripple keeps the rounded shape,
    // and the final 4dp padding spaces the content inside the pill.
    Row(
        modifier = modifier.padding(bottom = 8.dp)
            .background(ColorPalette.halfBlack, RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The formatter is read here, outside remember, because a composition local can't be read
        // inside the non-composable remember block.
        val dateTimeFormatter = LocalDateTimeFormatter.current
        // Keyed on whole seconds, so the string is rebuilt only when a shown second changes. For
        // example, 6.2s and 6.9s both key on 6 and reuse one string.
        val timeString = remember(currentPlayTime.inWholeSeconds, videoDuration.inWholeSeconds) {
            buildAnnotatedString {
                withStyle(SpanStyle(color = ColorPalette.white, fontWeight = FontWeight.W600)) {
                    append(
                        dateTimeFormatter.formatElapsedTime(currentPlayTime),
                    )
                }
                // The total duration follows the slash in half-white and is formatted with roundUp
                // = true, while the current time is not.
                withStyle(SpanStyle(color = ColorPalette.halfWhite, fontWeight = FontWeight.W600)) {
                    append(
                        " / ${dateTimeFormatter.formatElapsedTime(videoDuration, roundUp = true)}",
                    )
                }
            }
        }
        // Shows pause only in the Playing state and play in every other state, matching what a tap
        // will do.
        Icon(
            if (playbackState == MediaPlaybackState.Playing) Icons.pause else Icons.play,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(timeString, fontSize = 12.sp)
    }
}

/**
 * A 120s video at 6s with two blank 100x100 thumbnails, so the video area, controls and timeline
 * all render.
 */
@Composable
private fun VideoEditorContentPreview() {
    PreviewSurface {
        VideoEditorContent(
            state = VideoEditor.State.EMPTY.copy(
                videoDuration = 120.seconds,
                playbackState = MediaPlaybackState.Playing,
                videoAspectRatio = 1f,
                currentPlayTime = 6.seconds,
                thumbnailCount = 2,
                isExporting = false,
                thumbnails = persistentListOf(
                    Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
                    Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
                ),
                maxTrimDuration = 2.minutes,
            ),
        )
    }
}

/**
 * The controls alone, playing at 10s of a 62s video.
 */
@Composable
private fun PlaybackControlsPreview() {
    PreviewSurface {
        PlaybackControls(
            playbackState = MediaPlaybackState.Playing,
            videoDuration = 62.seconds,
            currentPlayTime = 10.seconds,
            onClick = {},
        )
    }
}
