/*
 * Draws an audio note on a room canvas as a pill holding the creator's avatar, a playback control,
 * a seek slider and the elapsed time, or a fallback message when the note has no audio data.
 * AudioNoteElementContent gets its playback state from rememberAudioNoteElementState and passes it
 * to ControlButton, which picks a play, pause, error or loading control from mediaPlaybackState.
 * Slider drags report positions through onSeeking, and the release is reported through
 * onSeekCompleted.
 */
package fm.here.ui.features.room.canvas.elements

import fm.here.design.components.profile.UserSummary
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Slider
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatar
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.Shapes
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.media.mediaplayer.MediaPlaybackState
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Composable
internal fun AudioNoteElementScope.AudioNoteElementContent(
    element: BoardElement.AudioNote,
    modifier: Modifier = Modifier,
) {
    // The state holds the playback status and current play time, and takes play, pause and seek
    // events from the controls below.
    val state = rememberAudioNoteElementState(element)
    val audioNote = element.audioNote
    // The purple fallback is used when the audio note itself is null, so the broken-note pill
    // below still has a background.
    val backgroundColor = audioNote?.backgroundColor ?: ColorPalette.herePurple
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
            .background(backgroundColor, shape = Shapes.pill)
            .clip(shape = Shapes.pill),
    ) {
        if (audioNote != null) {
            Row(
                modifier = Modifier
                    .matchParentSize()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null createdBy, or a null result from getUser, falls back to
                // UserSummary.EMPTY.
                UserAvatar(
                    user = element.createdBy?.let { getUser(it) } ?: UserSummary.EMPTY,
                    modifier = Modifier
                        .heightIn(max = 48.dp)
                        .fillMaxHeight()
                        .aspectRatio(1f, matchHeightConstraintsFirst = true),
                )
                // The control uses the same square sizing as the avatar: its side follows the row
                // height, capped at 48dp.
                val controlModifier = Modifier
                    .heightIn(max = 48.dp)
                    .fillMaxHeight()
                    .aspectRatio(1f, matchHeightConstraintsFirst = true)
                val foreground = audioNote.foregroundColor ?: ColorPalette.white
                ControlButton(state, foreground, controlModifier)

                // The slider works in float milliseconds, so a play time of 2.5 s becomes 2500f.
                val currentPlayTime = state.currentPlayTime.inWholeMilliseconds.toFloat()
                // Values arriving in onValueChange are milliseconds and are truncated to whole
                // milliseconds, so 1234.7f seeks to 1234 ms. The range is zero to the note's
                // duration in milliseconds, floored at zero, so a negative duration gives 0f..0f.
                // Seeking is disabled while playback is in the Error state.
                Slider(
                    value = currentPlayTime,
                    onValueChange = { seconds ->
                        val duration = seconds
                            .toInt()
                            .toDuration(DurationUnit.MILLISECONDS)
                        state.onSeeking(duration)
                    },
                    activeColor = foreground,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    enabled = state.mediaPlaybackState !is MediaPlaybackState.Error,
                    valueRange = 0f..audioNote.duration.inWholeMilliseconds.toFloat().coerceAtLeast(0f),
                    inactiveColor = foreground.copy(alpha = 0.5f),
                    onValueChangeFinished = {
                        state.onSeekCompleted()
                    },
                )

                // This shows the current position, not the remaining time, and it updates as
                // state.currentPlayTime changes.
                Text(
                    LocalDateTimeFormatter.current.formatElapsedTime(state.currentPlayTime),
                    color = foreground,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W700,
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            // This is shown only when element.audioNote is null.
            Text(
                text = "Someone broke this audio note :(",
                modifier = Modifier.align(Alignment.Center),
                color = ColorPalette.white,
                fontWeight = FontWeight.W700,
            )
        }
    }
}

@Composable
fun ControlButton(
    state: AudioNoteElementState,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier,
    ) {
        // The when branch covers Error, Idle, Ready, Loading and Playing, and each branch shows
        // exactly one control.
        when (state.mediaPlaybackState) {
            is MediaPlaybackState.Error -> {
                // In the Error state the icon is not clickable, which matches the disabled slider.
                Icon(
                    painter = Icons.error,
                    tint = color,
                    contentDescription = null,
                )
            }
            is MediaPlaybackState.Idle,
            is MediaPlaybackState.Ready,
            -> {
                // remember(state) keeps the same method reference across recompositions for as
                // long as the state object does not change.
                IconButton(onClick = remember(state) { state::onPlayClick }) {
                    Icon(
                        painter = Icons.play,
                        tint = color,
                        contentDescription = null,
                    )
                }
            }
            is MediaPlaybackState.Loading -> {
                // While loading, a 24dp spinner takes the control's place, so no click can start a
                // second load.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = color,
                )
            }
            is MediaPlaybackState.Playing -> {
                // While playing, the control becomes pause and routes to onPauseClick, keyed on
                // state in the same way as play.
                IconButton(onClick = remember(state) { state::onPauseClick }) {
                    Icon(
                        painter = Icons.pause,
                        tint = color,
                        contentDescription = null,
                    )
                }
            }
        }
    }
}
