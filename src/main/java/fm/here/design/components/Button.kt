/*
 * Draws a pill-shaped clickable button. A Box holds a Surface whose Row lays out the caller's
 * content, and an optional spinner sits centered on top. The Row's horizontal padding is worked
 * out at layout time from its own height, so the rounded ends of the pill don't crowd the content.
 * Switching enabled off fades the whole surface through an animated alpha. One interaction source
 * is shared by the Surface and the keyboard effect.
 */
package fm.here.design.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import androidx.compose.ui.unit.sp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.ProvideTextStyle
import fm.here.design.theme.Shapes
import fm.here.design.util.TapToDismissKeyboardEffect
import kotlin.math.roundToInt

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    hideKeyboardWhenClicked: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    color: Color = ColorPalette.white,
    contentColor: Color = ColorPalette.darkPurple,
    progressIndicator: Boolean = false,
    pillRadiusPaddingFactor: Float = 0.75f,
    arrangement: Arrangement.Horizontal = Arrangement.spacedBy(
        space = 8.dp,
        alignment = Alignment.CenterHorizontally
    ),
    content: @Composable RowScope.() -> Unit
) {
    // The effect is only composed when the flag is set, and it gets the same interaction source
    // that the Surface reports presses to.
    if (hideKeyboardWhenClicked) {
        TapToDismissKeyboardEffect(interactionSource)
    }

    // propagateMinConstraints forces the caller's minimum size, such as ButtonV1SizeModifier, onto
    // the Surface so it stretches to fill the Box.
    Box(
        modifier = modifier.semantics(mergeDescendants = false) { role = Role.Button },
        propagateMinConstraints = true
    ) {
        // The alpha animates between 1 and the palette's disabled alpha each time enabled changes,
        // instead of jumping.
        val alpha by animateFloatAsState(
            targetValue = if (enabled) 1f else ColorPalette.disabledAlpha,
            label = "alpha"
        )

        // The alpha is read inside the graphicsLayer block, so each animation frame only redraws
        // the layer and does not recompose.
        Surface(
            onClick = onClick,
            modifier = Modifier
                .defaultMinSize(minWidth = 48.dp, minHeight = 52.dp)
                .graphicsLayer { this.alpha = alpha },
            enabled = enabled,
            shape = Shapes.pill,
            color = color,
            contentColor = contentColor,
            interactionSource = interactionSource,
        ) {
            ProvideTextStyle(ButtonStyle) {
                Row(
                    modifier = Modifier
                        .pillRadiusPadding(pillRadiusPaddingFactor)
                        .padding(vertical = 8.dp),
                    horizontalArrangement = arrangement,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    content()
                }
            }
        }

        // The spinner is drawn over the content, not instead of it, and onClick still depends only
        // on enabled.
        if (progressIndicator) {
            // wrapContentSize keeps the spinner at 36dp even though the Box forces its minimum
            // size on direct children.
            CircularProgressIndicator(
                modifier = Modifier
                    .wrapContentSize()
                    .size(36.dp)
                    .align(Alignment.Center),
                color = contentColor,
            )
        }
    }
}

/**
 * This style is provided to all text inside content through ProvideTextStyle.
 */
private val ButtonStyle = TextStyle(
    fontWeight = FontWeight.Bold,
    fontSize = 16.sp,
    lineHeight = 24.sp,
)

/**
 * Adds horizontal padding equal to factor times the content height, split across both sides. For
 * example, a fixed height of 40 px with factor 0.75 gives 30 px in total, 15 px on each side.
 */
private fun Modifier.pillRadiusPadding(factor: Float): Modifier {
    // A negative factor makes require throw IllegalArgumentException.
    require(factor >= 0f)

    // Special behavior required to ensure that pill horizontally wraps any content
    return this.layout { measurable, constraints ->
        val heightToUse = if (constraints.hasFixedHeight) {
            constraints.maxHeight
        } else {
            // When the height isn't fixed, it is estimated from the minimum intrinsic height at
            // the maximum width, and is never less than minHeight.
            measurable.minIntrinsicHeight(constraints.maxWidth).coerceAtLeast(constraints.minHeight)
        }

        val horizontalPillPadding = (heightToUse * factor).roundToInt()

        // Impose custom constraints to reduce horizontal space by the padding we'll eventually add
        val customConstraints = constraints.offset(horizontal = -horizontalPillPadding)

        // The child measures with the width reduced by the padding, so the child width plus the
        // padding fits within the original maximum.
        val placeable = measurable.measure(customConstraints)

        // constrainWidth also raises the total to minWidth when the padded content is narrower.
        val width = constraints.constrainWidth(placeable.width + horizontalPillPadding)

        layout(width, placeable.height) {
            // placeRelative mirrors x in right-to-left layouts, so the half padding always falls
            // on the start side.
            placeable.placeRelative(x = horizontalPillPadding / 2, y = 0)
        }
    }
}

/**
 * A size floor callers can pass as the Button modifier, at least 178 by 52 dp.
 */
val ButtonV1SizeModifier = Modifier.sizeIn(
    minWidth = 178.dp,
    minHeight = 52.dp
)

@Preview
@Composable
fun ButtonPreview() {
    PreviewSurface(padding = 8.dp) {
        Button(onClick = { }) {
            Text(text = "Button")
        }
    }
}
