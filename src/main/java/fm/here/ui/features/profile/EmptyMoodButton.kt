/*
 * Renders a button with no content whose background, while enabled, animates between two given
 * colors, and holds the first color when disabled. A preview shows it with palette colors.
 */
package fm.here.ui.features.profile

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import fm.here.design.components.Button
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

@Composable
fun EmptyMoodButton(
    contentColor: Color,
    backgroundColor1: Color,
    backgroundColor2: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Pulses between the two background colors while the button is enabled
    val backgroundColor = if (enabled) {
        // Each tween leg lasts 1000 ms and Reverse plays it back, so one full
        // color1-to-color2-to-color1 cycle takes 2000 ms. The transition is only remembered in the
        // enabled branch, so re-enabling starts it again from backgroundColor1.
        rememberInfiniteTransition(label = "empty mood button").animateColor(
            initialValue = backgroundColor1,
            targetValue = backgroundColor2,
            animationSpec = infiniteRepeatable(
                animation = tween(1000),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "background color"
        ).value
    } else {
        backgroundColor1
    }

    // The trailing content lambda is empty, so the button shows only its animated color.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        color = backgroundColor,
        contentColor = contentColor,
    ) {
    }
}

@Preview
@Composable
private fun EmptyMoodButtonPreview() = PreviewSurface {
    // Uses the default enabled = true, so the preview shows the pulsing state.
    EmptyMoodButton(
        contentColor = ColorPalette.white,
        backgroundColor1 = ColorPalette.darkPurple,
        backgroundColor2 = ColorPalette.faintViolet,
        onClick = { },
        modifier = Modifier
    )
}
