/*
 * Draws a white, pill-shaped button with a shadow that holds an edit icon, plus a preview of it. A
 * dark purple content color is provided around the content. The icon reads that color and fades it
 * when the button is disabled. In that state the clickable modifier also stops taking clicks.
 */
package fm.here.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.RunInfinitePreview

@Composable
fun EditButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    CompositionLocalProvider(
        LocalContentColor provides ColorPalette.darkPurple,
    ) {
        // Order matters here. Shadow and background come before clip, so the clip does not cut the
        // shadow off. Clip bounds the click ripple to the pill. Padding comes after clickable, so
        // the padded area also takes touches.
        Box(
            modifier = modifier
                .shadow(
                    elevation = 2.dp,
                    shape = Shapes.pill,
                )
                .background(ColorPalette.white, Shapes.pill)
                .clip(Shapes.pill)
                .clickable(
                    enabled = enabled,
                    role = Role.Button,
                    onClick = onClick,
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Icon(
                painter = fm.here.design.theme.Icons.edit,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = when (enabled) {
                    // Only the alpha of the provided color is lowered, so a disabled icon keeps
                    // the same hue.
                    false -> LocalContentColor.current.copy(alpha = ColorPalette.disabledAlpha)
                    true -> LocalContentColor.current
                }
            )
        }
    }
}

@RunInfinitePreview
@Composable
fun EditButtonPreview() = PreviewSurface(padding = 8.dp) {
    // The click handler does nothing, so the preview shows only the enabled look.
    EditButton(
        onClick = {},
    )
}
