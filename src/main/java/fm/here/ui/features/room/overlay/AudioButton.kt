/*
 * Renders the room overlay's microphone toggle from an AudioButtonState. The state picks the
 * background color, which animates when it changes, and also sets whether the toggle is checked or
 * enabled and which microphone icon shows. Clicks pass straight through to the caller's onClick.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.animation.animateColorAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import fm.here.design.components.Icon
import fm.here.design.components.ToggleCircleButton
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface

@Composable
fun AudioButton(
    state: AudioButtonState,
    onClick: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The when covers every state of the sealed interface, so a new state will not compile until
    // it is given a color.
    val color = when (state) {
        AudioButtonState.Disabled -> ColorPalette.hereGray
        AudioButtonState.Off -> ColorPalette.hereRed
        AudioButtonState.On -> ColorPalette.hereEmerald
    }

    // The label only names this animation for Compose tooling and has no effect on the color.
    val audioBackgroundColor by animateColorAsState(
        targetValue = color,
        label = "audioBackground"
    )

    ToggleCircleButton(
        checked = state == AudioButtonState.On,
        onCheckedChange = onClick,
        modifier = modifier,
        backgroundColor = audioBackgroundColor,
        enabled = state != AudioButtonState.Disabled,
    ) {
        Icon(
            painter = if (state == AudioButtonState.On) {
                Icons.microphoneOn
            } else {
                Icons.microphoneOff
            },
            contentDescription = null,
        )
    }
}

@Preview
@Composable
private fun AudioButtonPreview() {
    PreviewSurface(
        padding = 16.dp,
        content = {
            AudioButton(
                state = AudioButtonState.On,
                onClick = {},
            )
        }
    )
}
