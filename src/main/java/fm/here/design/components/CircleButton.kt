package fm.here.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.ripple

/**
 * Standard circular button with background.
 *
 * @param onClick Will be called when user clicks the button
 * @param modifier [Modifier] to be applied to the button
 * @param enabled Controls the enabled state :) when [enabled] is `false`, the button will
 * not be clickable and will appear disabled to accessibility services
 * @param backgroundColor Color of the background of the button
 * @param interactionSource [MutableInteractionSource] that will be used to dispatch ripple events.
 * @param size Diameter of the button. This must be no less than 48.dp since it's a minimum
 * touch target for accessibility.
 * @param contentPadding The spacing values to apply internally between the container and the content
 */
@Composable
public fun CircleButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = ColorPalette.white,
    size: Dp = 48.dp,
    contentPadding: PaddingValues = PaddingValues(),
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable BoxScope.() -> Unit,
) = BaseCircleButton(
    backgroundColor = backgroundColor,
    modifier = modifier.clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        role = Role.Button,
        onClick = onClick,
    ),
    size = size,
    contentPadding = contentPadding,
    interactionSource = interactionSource,
    content = content,
)

@Composable
@Preview
public fun CircleButtonPreview() = PreviewSurface(
    color = ColorPalette.herePurple,
    padding = 8.dp,
) {
    // Uses the default 48.dp size and no padding.
    CircleButton(
        onClick = {},
    ) {
        Icon(
            imageVector = Icons.Default.Home,
            contentDescription = null,
        )
    }
}

/**
 * Draws the ripple for the given interactionSource after clipping, so it stays inside the circle.
 * CircleButton passes indication = null to clickable so this is the only ripple shown.
 */
@Composable
public fun BaseCircleButton(
    backgroundColor: Color,
    interactionSource: MutableInteractionSource,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
    contentPadding: PaddingValues = PaddingValues(),
    content: @Composable BoxScope.() -> Unit,
) {
    // Throws IllegalArgumentException below 48.dp so the touch target never shrinks;
    // contentPadding shrinks only the drawn circle.
    require(size >= 48.dp) {
        "Touch targets should be 48.dp or larger. Use contentPadding to shrink this button"
    }
    // Size comes before padding, so clicks registered in the caller's modifier cover the full size
    // while the shadow, fill and clip apply inside the padding. For example, size 48.dp with 8.dp
    // padding on every side draws a 32.dp circle.
    modifier.size(size)
        .padding(contentPadding)
        .let { baseModifier ->
            if (backgroundColor.alpha == 1f) {
                // Shadow only for fully opaque colors; any alpha below 1f, including fully
                // transparent, gets no shadow.
                baseModifier.shadow(elevation = 2.dp, shape = CircleShape)
            } else {
                baseModifier
            }
        }
        .background(color = backgroundColor, shape = CircleShape)
        .clip(shape = CircleShape)
        .indication(
            interactionSource = interactionSource,
            indication = ripple(),
        ).let { baseModifier ->
            Box(modifier = baseModifier, contentAlignment = Alignment.Center) {
                content()
            }
        }
}
