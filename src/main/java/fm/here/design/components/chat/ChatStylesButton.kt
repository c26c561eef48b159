/*
 * Draws a tap target that shows the chosen message style as a small colored speech bubble with a
 * text-style icon inside. The caller's modifier is applied first, then click handling, so the
 * ripple and touch area cover a 48dp square while the visible bubble stays smaller and centered.
 * The shape rounds three corners and leaves the bottom-left square to form the bubble's tail.
 */
package fm.here.design.components.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.components.Icon
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.ripple

@Composable
public fun ChatStylesButton(
    style: MessageStyle,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // Modifier order sets the layout: size(48.dp) fixes the touch area, wrapContentSize centers
    // the later 24x21dp size inside it, and background paints only that inner bubble. The
    // unbounded ripple radius of 24dp is half of 48.
    Box(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = false, radius = 24.dp),
                role = Role.Button,
                onClick = onClick,
            )
            .size(48.dp)
            .wrapContentSize(Alignment.Center)
            .size(24.dp, 21.dp)
            .background(style.color.background, shape = RoundedCornerShape(12.dp, 12.dp, 12.dp, 0.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // Tint and bubble background both come from style.color, so changing the style recolors
        // both together.
        Icon(
            painter = Icons.textStyle,
            contentDescription = null,
            tint = style.color.content,
        )
    }
}
