/*
 * Draws an animated pill-shaped switch whose thumb position and colour follow spring animations
 * keyed to checked, enabled and layout direction. An optional toggleable modifier turns taps into
 * onCheckedChange calls. The same interaction source feeds both the toggleable, whose own
 * indication is off, and a separate ripple placed after clipping, so the ripple stays inside the
 * pill.
 */
package fm.here.design.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.theme.ripple

/**
 * Applied outside the required size, so the switch takes up 72 by 40 dp in layout.
 */
private val DefaultSwitchPadding = 2.dp

/**
 * Pill-shaped switch whose thumb slides to the end when checked (mirrored in RTL).
 *
 * @param modifier Modifier to be applied to the switch layout
 * @param interactionSource the [MutableInteractionSource] representing the stream of
 * [Interaction]s for this Switch. You can create and pass in your own remembered
 * [MutableInteractionSource] if you want to observe [Interaction]s and customize the
 * appearance / behavior of this Switch in different [Interaction]s.
 */
@Composable
public fun Switch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    checkedColor: Color = ColorPalette.hereEmerald,
    uncheckedColor: Color = ColorPalette.hereRed,
    disabledColor: Color = ColorPalette.hereGray,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Progress is the thumb's fraction across the track from the left edge, since the canvas draws
    // in left-to-right coordinates; in RTL the mapping flips so a checked thumb still sits at the
    // layout's end.
    val thumbProgress = animateFloatAsState(
        targetValue = if (isRtl) {
            if (checked) 0f else 1f
        } else {
            if (checked) 1f else 0f
        },
        animationSpec = spec()
    )

    // A null callback adds no click handling or switch semantics, leaving a display-only switch
    // whose colour still reflects enabled.
    val toggleableModifier = if (onCheckedChange != null) {
        Modifier.toggleable(
            value = checked,
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            role = Role.Switch,
            onValueChange = onCheckedChange,
        )
    } else {
        Modifier
    }

    // The order matters here: the shadow and white background come before the clip, and the ripple
    // comes after it so it is clipped to the pill. The final 4 dp padding insets the thumb canvas
    // to 60 by 28 dp.
    Box(modifier
        .then(toggleableModifier)
        .wrapContentSize(Alignment.Center) // align toggleable to center
        .padding(DefaultSwitchPadding)
        .requiredSize(SwitchWidth, SwitchHeight)
        .shadow(elevation = 2.dp, shape = Shapes.pill)
        .background(ColorPalette.white, shape = Shapes.pill)
        .clip(Shapes.pill)
        .indication(
            interactionSource = interactionSource,
            indication = ripple(color = ColorPalette.hereGray)
        )
        .padding(4.dp)
    ) {

        // Disabled overrides checked, so a disabled switch always shows disabledColor whatever its
        // state.
        val thumbColor by animateColorAsState(targetValue = if (enabled) {
            if (checked) checkedColor else uncheckedColor
        } else {
            disabledColor
        }, animationSpec = spec())

        Canvas(Modifier.matchParentSize()) {
            // With the 60 by 28 dp canvas the radius is 14 dp, so the thumb centre moves from 14
            // dp to 46 dp.
            val thumbRadius = size.minDimension / 2f
            val thumbOffset = Offset(
                lerp(thumbRadius, size.width - thumbRadius, thumbProgress.value),
                center.y
            )

            drawCircle(thumbColor, radius = thumbRadius, center = thumbOffset)
        }
    }
}


/**
 * Generic so the same spring drives both the Float thumb position and the Color animation.
 */
private fun <T> spec() = spring<T>(stiffness = 400f, dampingRatio = 0.75f)

private val SwitchWidth = 68.dp
private val SwitchHeight = 36.dp

@Preview
@Composable
internal fun SwitchPreview() = PreviewSurface(padding = 8.dp) {
    // Shows the checked state; the empty callback still adds the toggleable behaviour.
    Switch(true, onCheckedChange = { })
}
