/*
 * Renders an emoji as a circular button that turns tap and joystick-style gestures into reaction
 * callbacks. One remembered JoystickToolState is passed to both joystickIndicator and
 * joystickTool, so the indicator and the gesture handling read the same drag state. Every tap and
 * tick plays a long-press haptic before calling back out.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.base.data.Angle
import fm.here.core.data.Emoji
import fm.here.design.components.BaseCircleButton
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

@Composable
fun ReactionButton(
    emoji: Emoji,
    onTap: () -> Unit,
    onSpamTick: () -> Unit,
    onDirectedTick: (angle: Angle, distance: Dp) -> Unit,
    modifier: Modifier = Modifier,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // Remembered so the drag state survives recomposition; a new instance on each recomposition
    // would drop the accumulated offset mid-gesture.
    val state: JoystickToolState = remember { JoystickToolState() }
    val haptics: HapticFeedback = LocalHapticFeedback.current

    BaseCircleButton(
        backgroundColor = ColorPalette.faintWhite,
        modifier = modifier
            .joystickIndicator(state)
            .joystickTool(
                state = state,
                onTap = {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    onTap()
                },
                onSpamTick = {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    if (state.isDragging) {
                        // Angle and distance are read when the tick fires, so each directed tick
                        // uses the drag position at that moment rather than where the drag began.
                        onDirectedTick(state.angle, state.distance)
                    } else {
                        // Without a drag, ticks count as undirected repeated reactions.
                        onSpamTick()
                    }
                }
            ),
        interactionSource = interactionSource
    ) {
        // Density.toSp divides by the font scale, so the emoji is drawn at 24dp whatever the
        // user's font size setting.
        val density: Density = LocalDensity.current
        Text(
            text = emoji.value,
            fontSize = with(density) { 24.dp.toSp() }
        )
    }
}

@Composable
@PreviewLightDark
private fun ReactionButtonPreview() = PreviewSurface(
    padding = 16.dp,
) {
    // Preview with a fixed emoji and no-op callbacks.
    ReactionButton(
        emoji = Emoji("\uD83D\uDD25"),
        onTap = {},
        onSpamTick = {},
        onDirectedTick = { _, _ -> }
    )
}
