/*
 * Renders the pending voice-note bar of a chat. While state.isRecording is true it shows a
 * waveform, elapsed and maximum time, and a stop button. Otherwise it shows a playback row with
 * cancel, play/pause, seek slider, time label and send. Each user action goes back into
 * PendingVoiceNote.State as an Event through state.send. Cancel and send also notify the caller,
 * and the remember blocks rebuild callback lambdas only when their keys change.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.design.components.CircleButton
import fm.here.design.components.IconButton
import fm.here.design.components.Icon
import fm.here.design.components.Slider
import fm.here.design.components.Text
import fm.here.design.components.chat.ChatActionButton
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.ui.features.chats.chat.PendingVoiceNote.Event.Cancel
import fm.here.ui.features.chats.chat.PendingVoiceNote.Event.OnSendClick
import fm.here.ui.features.chats.chat.PendingVoiceNote.Event.SeekComplete
import fm.here.ui.features.chats.chat.PendingVoiceNote.Event.SeekTo
import fm.here.ui.features.chats.chat.PendingVoiceNote.Event.StopRecording
import fm.here.ui.features.chats.chat.PendingVoiceNote.Event.TogglePlayback
import fm.here.ui.features.chats.chat.PendingVoiceNote.State.PlayBackState.PAUSED

import kotlinx.coroutines.flow.flowOf

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

@Composable
fun PendingVoiceNoteContent(
    state: PendingVoiceNote.State,
    onVoiceNoteSend: () -> Unit,
    onVoiceNoteCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only isRecording is the animation target, so switching between recording and playback
    // animates, while other state changes just recompose inside the current branch.
    AnimatedContent(
        targetState = state.isRecording,
        modifier = modifier,
        label = "VoiceNote recording",
        content = { recording ->
            if (recording) {
                // The stop lambda sends StopRecording to the state; the hosting screen gets no
                // separate callback for it.
                VoiceRecording(
                    audioWaveformState = state.audioWaveformState,
                    maxRecordingDuration = state.maxRecordingDuration,
                    currentRecordingTime = state.currentRecordingTime,
                    onStopRecording = remember(state) { { state.send(StopRecording) } },
                    modifier = Modifier.padding(16.dp),
                )
            } else {
                VoicePlayback(
                    state = state,
                    onCancelClick = remember(state, onVoiceNoteCancel) { {
                        // The Cancel event is sent to the state before the caller's
                        // onVoiceNoteCancel runs, so the state sees the cancel first; the send
                        // path below keeps the same order with OnSendClick.
                        state.send(Cancel)
                        onVoiceNoteCancel()
                    } },
                    onSend = remember(state, onVoiceNoteSend) { {
                        state.send(OnSendClick)
                        onVoiceNoteSend()
                    } },
                    modifier = Modifier.padding(16.dp),
                )
            }
        },
    )
}

@Composable
fun VoiceRecording(
    audioWaveformState: AudioWaveformState,
    maxRecordingDuration: Duration,
    currentRecordingTime: Duration,
    onStopRecording: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier =
            modifier
                .background(ColorPalette.halfBlack, Shapes.pill),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f makes the waveform take whatever width is left after the fixed 90dp time label
        // and the stop button.
        AudioWaveform(
            state = audioWaveformState,
            amplitudeWidth = 2.dp,
            amplitudeGap = 2.dp,
            minAmplitudeHeight = 6.dp,
            modifier =
                Modifier
                    .weight(1f)
                    .height(20.dp)
                    .padding(horizontal = 8.dp),
        )

        val dateTimeFormatter = LocalDateTimeFormatter.current
        // Shows elapsed/limit. Only the limit is formatted with roundUp = true. The fixed width
        // keeps the row from shifting as the digits change.
        Text(
            text = "${dateTimeFormatter.formatElapsedTime(currentRecordingTime)}/${dateTimeFormatter.formatElapsedTime(maxRecordingDuration, roundUp = true)}",
            fontWeight = FontWeight.W600,
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(90.dp),
        )

        // Stopping is delegated entirely to onStopRecording; this composable holds no recording
        // state itself.
        IconButton(onClick = onStopRecording) {
            Icon(
                painter = Icons.stop,
                contentDescription = null,
                tint = ColorPalette.white,
            )
        }
    }
}

@Composable
fun VoicePlayback(
    state: PendingVoiceNote.State,
    onCancelClick: () -> Unit,
    onSend: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
    ) {
        // Cancel sits outside the coloured pill, so it keeps a neutral white icon rather than the
        // message style colours.
        CircleButton(
            onClick = onCancelClick,
            content = {
                Icon(
                    painter = Icons.clear,
                    contentDescription = null,
                    tint = Color.White,
                )
            }
        )
        Spacer(modifier = Modifier.width(8.dp))
        // The pill holds the playback controls in messageStyle colours. Dragging the slider sends
        // SeekTo with the float position truncated to whole milliseconds, so 1234.9f becomes 1234
        // ms. Releasing it sends SeekComplete. The upper bound of the range is clamped to at least
        // 0, so a negative duration yields 0f..0f.
        Row(
            modifier = Modifier
                .background(state.messageStyle.color.background, Shapes.pill),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The play icon appears only when the state is PAUSED; any other playback state shows
            // pause.
            IconButton(
                onClick = remember(state) {
                    { state.send(TogglePlayback) }
                },
                content = {
                    Icon(
                        painter = if (state.playBackState == PAUSED) Icons.play else Icons.pause,
                        contentDescription = null,
                        tint = state.messageStyle.color.content
                    )
                }
            )
            // Slider position and range are in milliseconds
            Slider(
                value = state.currentPlayTime.inWholeMilliseconds.toFloat(),
                onValueChange = remember(state) {
                    { newValue -> state.send(SeekTo(newValue.toInt().milliseconds)) }
                },
                valueRange = 0f..state.playbackDuration.inWholeMilliseconds
                    .toFloat()
                    .coerceAtLeast(0f),
                modifier = Modifier.weight(1f),
                activeColor = state.messageStyle.color.content,
                onValueChangeFinished = remember(state) { { state.send(SeekComplete) } }
            )

            val dateTimeFormatter = LocalDateTimeFormatter.current
            // The total length appears only when paused exactly at zero. When paused mid-way it
            // shows the position instead: at 2.5s of 5s paused, the label shows the formatted 2.5s
            // rather than 5s.
            Text(
                modifier = Modifier.width(48.dp),
                text = when {
                    // Before playback has started, show the total length
                    state.playBackState == PAUSED && state.currentPlayTime == Duration.ZERO ->
                        dateTimeFormatter.formatElapsedTime(state.playbackDuration, roundUp = true)

                    else -> dateTimeFormatter.formatElapsedTime(state.currentPlayTime)
                },
                color = state.messageStyle.color.content,
                fontWeight = FontWeight.W700,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
            )

            // Send is always enabled here and reuses the pill's background, so it blends into the
            // row.
            ChatActionButton(
                icon = Icons.sendChat,
                enabled = true,
                onClick = onSend,
                contentColor = state.messageStyle.color.content,
                backgroundColor = state.messageStyle.color.background,
            )
        }
    }
}

/**
 * Paused at 2.5s of a 5s note, so this preview shows the play icon, a half-filled slider and the
 * current-time label rather than the total.
 */
@Composable
@Preview(showSystemUi = false)
fun PendingVoiceNotePlayBackPreview() {
    PreviewSurface {
        VoicePlayback(
            state = PendingVoiceNote.State.EMPTY.copy(
                playbackDuration = 5.seconds,
                currentPlayTime = 2.5.seconds,
                playBackState = PAUSED,
            ),
            onCancelClick = {},
            onSend = {},
        )
    }
}

/**
 * Uses a fresh AudioWaveformState with 1 minute elapsed of a 10 minute limit, to check the label
 * width and the layout of waveform and stop button.
 */
@Composable
@Preview(showSystemUi = false)
fun PendingVoiceNoteRecordingPreview() {
    PreviewSurface {
        VoiceRecording(
            audioWaveformState = AudioWaveformState(),
            maxRecordingDuration = 10.minutes,
            currentRecordingTime = 1.minutes,
            onStopRecording = {},
        )
    }
}
