/*
 * Draws a chat voice-message bubble: a pill-shaped row holding a playback control, a seek slider
 * and a time label. ChatAudio takes its values from a state holder for one audio URI and passes
 * its times, playback state and handlers to ChatAudioContent. ChatAudioContent keeps no state of
 * its own and only draws what it is given. LoadingChatAudio reuses the same content with zero
 * times, empty handlers and the loading spinner, aligned to the end. User input flows back out
 * through togglePlayback, through onSeekUpdate while the slider is dragged, and through
 * onSeekFinished when the drag ends.
 */
package fm.here.ui.features.chats.chat

import android.net.Uri
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Slider
import fm.here.design.components.Text
import fm.here.design.components.chat.MessageAlignment
import fm.here.design.theme.Icons
import fm.here.design.theme.MessageColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.design.util.minimumInteractiveComponentSize
import fm.here.ui.features.chats.chat.ChatAudioState.PlayBackState
import fm.here.ui.features.chats.chat.ChatAudioState.PlayBackState.LOADING
import fm.here.ui.features.chats.chat.ChatAudioState.PlayBackState.PAUSED
import fm.here.ui.features.chats.chat.ChatAudioState.PlayBackState.PLAYING
import kotlin.time.Duration

@Composable
fun ChatAudio(
    audioUri: Uri,
    backgroundColor: Color?,
    contentColor: Color?,
    modifier: Modifier = Modifier,
    alignment: MessageAlignment = MessageAlignment.Start,
) {
    // Every value passed to ChatAudioContent below is read from this state holder, so the bubble
    // recomposes as its fields change.
    val state = rememberChatAudioState(audioUri)
    ChatAudioContent(
        currentPlayTime = state.currentPlayTime,
        duration = state.duration,
        messageColor = MessageColor.getOrDefault(backgroundColor, contentColor),
        playbackState = state.playbackState,
        onSeekFinished = remember(state) { state::onSeekFinished },
        onSeekUpdate = remember(state) { state::onSeekUpdate },
        togglePlayback = remember(state) { state::togglePlayback },
        modifier = modifier,
        alignment = alignment,
    )
}

@Composable
fun LoadingChatAudio(
    messageColor: MessageColor,
    modifier: Modifier = Modifier,
) {
    // A zero duration gives a progress of 0 and disables the slider, and the empty handlers mean
    // nothing here reacts to input.
    ChatAudioContent(
        currentPlayTime = Duration.ZERO,
        duration = Duration.ZERO,
        messageColor = messageColor,
        playbackState = LOADING,
        onSeekFinished = {},
        onSeekUpdate = {},
        togglePlayback = {},
        modifier = modifier,
        alignment = MessageAlignment.End,
    )
}

@Composable
fun ChatAudioContent(
    currentPlayTime: Duration,
    duration: Duration,
    messageColor: MessageColor,
    playbackState: PlayBackState,
    onSeekFinished: () -> Unit,
    onSeekUpdate: (Duration) -> Unit,
    togglePlayback: () -> Unit,
    modifier: Modifier = Modifier,
    alignment: MessageAlignment = MessageAlignment.Start,
) {
    // The background is drawn with the pill shape and then clipped to it, so the slider and the
    // control never draw past the rounded edges. Width is capped at 300dp, and size changes are
    // animated with a tween.
    Box(
        modifier = modifier
            .widthIn(max = 300.dp)
            .background(messageColor.background, Shapes.pill)
            .clip(Shapes.pill)
            .animateContentSize(tween()),
        contentAlignment = when (alignment) {
            MessageAlignment.Start -> Alignment.BottomStart
            MessageAlignment.End -> Alignment.BottomEnd
        },
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.padding(end = 16.dp)
        ) {
            // Both the play and the pause button call the same toggle. Each icon shows the action
            // a tap would take, pause while playing and play while paused.
            val onClick = togglePlayback
            when (playbackState) {
                PLAYING -> IconButton(onClick = onClick) {
                    Icon(
                        painter = Icons.pause,
                        contentDescription = null,
                        tint = messageColor.content
                    )
                }

                PAUSED -> IconButton(onClick = onClick) {
                    Icon(
                        painter = Icons.play,
                        contentDescription = null,
                        tint = messageColor.content
                    )
                }

                // Loading and error states draw boxes that cannot be clicked, sized to the minimum
                // interactive size. This keeps the slider and label from shifting when the state
                // moves between a button and a spinner or icon.
                LOADING -> Box(
                    modifier = Modifier.minimumInteractiveComponentSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        color = messageColor.content,
                        modifier = Modifier.size(24.dp),
                    )
                }

                PlayBackState.ERROR -> Box(
                    modifier = Modifier.minimumInteractiveComponentSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = Icons.error,
                        contentDescription = null,
                        tint = messageColor.content,
                    )
                }
            }

            // Dividing one Duration by another gives a Double ratio, so 15s played of 60s gives
            // 0.25. The guard avoids a 0/0 ratio before the duration is known.
            val progress = if (duration > Duration.ZERO) {
                currentPlayTime / duration
            } else {
                0f
            }.toFloat()

            Slider(
                value = progress,
                onValueChange = { value ->
                    onSeekUpdate(duration * value.toDouble())
                },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                onValueChangeFinished = onSeekFinished,
                activeColor = messageColor.content,
                enabled = duration > Duration.ZERO,
            )

            // The formatter is read from the composition, so whatever formatter is provided above
            // this composable controls how the times are written.
            val dateTimeFormatter = LocalDateTimeFormatter.current
            // A paused clip still at zero shows its full length. Once it has
            // played or is playing, the label shows the current position instead.
            val text = if (playbackState == PAUSED && currentPlayTime == Duration.ZERO) {
                dateTimeFormatter.formatElapsedTime(duration)
            } else {
                dateTimeFormatter.formatElapsedTime(currentPlayTime)
            }
            // A minimum width of 60dp stops the slider from resizing as the label's text changes
            // length.
            Text(
                text = text,
                fontWeight = FontWeight.W700,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.widthIn(min = 60.dp),
                color = messageColor.content,
            )
        }
    }
}

/**
 * The preview stacks two bubbles at the bottom of a padded column, one end-aligned and one
 * start-aligned, each with its own colors.
 */
@Preview
@Composable
private fun ChatAudioPreview() {
    PreviewSurface {
        Column(
            Modifier.padding(start = 16.dp, end = 16.dp, top = 52.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.Bottom,
        ) {
            ChatAudio(
                audioUri = "".toUri(),
                backgroundColor = Color(0xFF0078FF),
                contentColor = Color(0xFFFFFFFF),
                alignment = MessageAlignment.End,
            )

            ChatAudio(
                audioUri = "".toUri(),
                backgroundColor = Color(0xFF262626),
                contentColor = Color(0xFFF5F5F5),
                alignment = MessageAlignment.Start,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}
