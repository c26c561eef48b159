/*
 * Both Surface overloads pass the same private modifier chain their shape, colour, border and
 * elevation, then hand [contentColor] to the content through LocalContentColor. Children such as
 * Text that read that local pick up the surface's colour without being passed it. The clickable
 * overload adds clickable after that chain, so the press indication is drawn inside the clip, and
 * it keeps its interaction source across recompositions with remember unless the caller supplies
 * one.
 */
package fm.here.design.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.design.theme.LocalContentColor

/**
 * A [shape] filled with [color] (with an optional [border] and shadow of [elevation]) whose
 * [content] is clipped to it and drawn in [contentColor].
 */
@Composable
fun Surface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    color: Color,
    contentColor: Color = LocalContentColor.current,
    border: BorderStroke? = null,
    elevation: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    // propagateMinConstraints hands the surface's minimum size to the content, so one child fills
    // a surface given a fixed or minimum size instead of shrinking to its own.
    Box(
        modifier = modifier.surface(shape, color, border, elevation),
        propagateMinConstraints = true,
    ) {
        // contentColor defaults to the current LocalContentColor, so leaving it out provides the
        // same value again and changes nothing for the content.
        CompositionLocalProvider(LocalContentColor provides contentColor, content = content)
    }
}

/**
 * A clickable [Surface]: the press shows the current indication, clipped to [shape].
 */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RectangleShape,
    color: Color,
    contentColor: Color = LocalContentColor.current,
    border: BorderStroke? = null,
    elevation: Dp = 0.dp,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable () -> Unit,
) {
    // clickable follows surface(...), so its indication is clipped to the shape; putting it first
    // would let the press highlight spill over the corners.
    Box(
        modifier = modifier
            .surface(shape, color, border, elevation)
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            ),
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(LocalContentColor provides contentColor, content = content)
    }
}

/**
 * Order matters: the shadow is unclipped so it shows around the shape, the border draws over the
 * fill, and the clip comes last so it applies only to the content. A null border adds an empty
 * Modifier.
 */
private fun Modifier.surface(shape: Shape, color: Color, border: BorderStroke?, elevation: Dp): Modifier =
    this
        .shadow(elevation, shape, clip = false)
        .then(if (border != null) Modifier.border(border, shape) else Modifier)
        .background(color, shape)
        .clip(shape)
