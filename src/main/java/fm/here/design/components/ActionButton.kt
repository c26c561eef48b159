/*
 * Renders a 48dp circular icon button: a filled circle is painted behind the content, and the
 * whole box takes taps with an unbounded 24dp ripple. The content color is passed down through
 * LocalContentColor, and inProgress cross-fades between the icon and a progress indicator.
 */
package fm.here.design.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.ripple

@Composable
fun ActionButton(
    icon: Painter,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundRadius: Dp = 18.dp,
    backgroundColor: Color = ColorPalette.faintWhite,
    color: Color = ColorPalette.white,
    enabled: Boolean = true,
    inProgress: Boolean = false,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    Box(
        modifier = modifier
            .size(48.dp)
            .drawBehind {
                // The circle is centered in the box. With the default 18dp radius it forms a 36dp
                // disk, leaving 6dp on each side inside the 48dp box, which the 24dp ripple still
                // reaches.
                drawCircle(color = backgroundColor, radius = backgroundRadius.toPx())
            }
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = false, radius = 24.dp),
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Everything composed below that reads LocalContentColor takes this color.
        CompositionLocalProvider(
            value = LocalContentColor provides color,
        ) {
            // When inProgress flips, the old content fades out while the new content fades in at
            // the same time.
            AnimatedContent(
                targetState = inProgress,
                transitionSpec = {
                    fadeIn() togetherWith fadeOut()
                },
                contentAlignment = Alignment.Center,
                label = "inProgress",
            ) {
                // it is the state being rendered by this branch, not inProgress itself, so during
                // a fade both branches exist at once.
                if (it) {
                    CircularProgressIndicator(
                        Modifier.size(24.dp),
                    )
                } else {
                    Icon(
                        icon,
                        contentDescription,
                    )
                }
            }
        }
    }
}
