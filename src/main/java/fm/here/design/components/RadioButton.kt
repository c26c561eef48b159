/*
 * Draws a radio button on a Canvas as a stroked ring plus a filled centre dot whose radius
 * animates with selection, coloured by light or dark mode, selection and enabled state. With an
 * onClick it becomes selectable with an unbounded ripple and a minimum touch target; with a null
 * onClick it only draws, leaving clicks to the parent.
 */
package fm.here.design.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalIsLightMode
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.ripple
import fm.here.design.util.minimumInteractiveComponentSize

private const val RadioAnimationDuration = 100
private val RadioButtonRippleRadius = 24.dp
private val RadioButtonPadding = 2.dp
private val RadioButtonSize = 20.dp
private val RadioRadius = RadioButtonSize / 2
private val RadioButtonDotSize = 12.dp
private val RadioStrokeWidth = 2.dp

@Composable
fun RadioButton(
    selected: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Animates over 100 ms toward 6dp when selected and 0dp when not, so the dot grows and shrinks
    // instead of popping.
    val dotRadius by animateDpAsState(
        targetValue = if (selected) RadioButtonDotSize / 2 else 0.dp,
        animationSpec = tween(durationMillis = RadioAnimationDuration),
        label = "dotRadius",
    )

    val radioColor =
        when (LocalIsLightMode.current) {
            true -> if (selected) ColorPalette.hereEmerald else ColorPalette.darkPurple.copy(alpha = 0.6f)
            else -> if (selected) ColorPalette.white else ColorPalette.white.copy(alpha = 0.6f)
        }

    // Disabled replaces the alpha with disabledAlpha, overriding the 0.6 alpha of unselected
    // colours too.
    val finalRadioColor = if (enabled) radioColor else radioColor.copy(alpha = ColorPalette.disabledAlpha)

    val selectableModifier =
        if (onClick != null) {
            Modifier.selectable(
                selected = selected,
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = false, radius = RadioButtonRippleRadius),
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onClick,
            )
        } else {
            Modifier
        }

    // Minimum size and the selectable area come before wrapContentSize, so the touch target can
    // exceed the centred 20dp drawing plus 2dp padding.
    Canvas(
        modifier
            .then(if (onClick != null) Modifier.minimumInteractiveComponentSize() else Modifier)
            .then(selectableModifier)
            .wrapContentSize(Alignment.Center)
            .padding(RadioButtonPadding)
            .requiredSize(RadioButtonSize),
    ) {
        val strokeWidth = RadioStrokeWidth.toPx()
        // Inset by half the stroke so the ring stays inside the 20dp box: with a 2dp stroke its
        // centre line sits at 9dp, outer edge at 10dp.
        val radius = RadioRadius.toPx() - strokeWidth / 2

        drawCircle(
            color = finalRadioColor,
            radius = radius,
            style = Stroke(strokeWidth),
        )

        // Skipped at zero so nothing draws when unselected; the dot also loses half a stroke, so
        // at full size it is 6dp minus 1dp, 5dp.
        if (dotRadius > 0.dp) {
            drawCircle(
                color = finalRadioColor,
                radius = dotRadius.toPx() - strokeWidth / 2,
                style = Fill,
            )
        }
    }
}

@Preview(fontScale = 1f)
@Composable
fun RadioButtonPreview() {
    PreviewSurface(
        padding = 8.dp,
    ) {}
}
