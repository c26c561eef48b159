/*
 * Renders a tappable row that pairs a label with an icon. The caller's modifier gets click
 * handling and, when disabled, a half-opacity layer, and the result is passed to ActionRow. A
 * disabled row keeps its place in the layout but ignores clicks. The preview shows one enabled row
 * with a vector icon inside a PreviewSurface.
 */
package fm.here.design.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import fm.here.design.theme.PreviewSurface

@Composable
fun ClickableRow(
    text: String,
    onClick: () -> Unit,
    iconPainter: Painter,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
) {
    // The caller's modifier comes first, so its sizing and padding wrap the clickable area rather
    // than sit inside it.
    modifier
        .clickable(enabled = enabled, onClick = onClick)
        // Dim the row while it is disabled
        .let { if (!enabled) it.graphicsLayer { alpha = 0.5f } else it }
        .let { m -> ActionRow(text, m, contentPadding = contentPadding) {
            // The same text is passed to both the row and the icon.
            Icon(iconPainter, text)
        } }
}

@Composable
fun ClickableRowPreview() {
    PreviewSurface(padding = 8.dp) {
        ClickableRow(
            text = "Cncat",
            onClick = {},
            iconPainter = rememberVectorPainter(image = Icons.Outlined.Cancel)
        )
    }
}
