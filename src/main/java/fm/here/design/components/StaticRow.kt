/*
 * Lays out one non-interactive row of text with an optional leading icon inside a Row kept to a
 * minimum height, plus a preview that renders it on a padded surface.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.LocalContentColor

/**
 * No-state, no-affordance row. Pair of text and optional leading icon.
 */
@Composable
fun StaticRow(
    text: String,
    modifier: Modifier = Modifier,
    icon: Painter? = null,
    iconTint: Color = LocalContentColor.current,
    maxLines: Int = 1,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
) {
    // heightIn comes before padding, so the 48dp minimum includes the padding: with the default
    // 8dp vertical padding, the content area is at least 32dp tall.
    Row(
        modifier = modifier
            .heightIn(min = 48.dp)
            .padding(contentPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        if (icon != null) {
            // The row text doubles as the icon's description, and a 12dp spacer separates icon
            // from text; with no icon, the text starts at the padded edge.
            Icon(painter = icon, contentDescription = text, tint = iconTint)
            Spacer(Modifier.size(12.dp))
        }
        // Weight 1 gives the text all the width left after the icon and spacer.
        Text(text = text, modifier = Modifier.weight(1f), maxLines = maxLines)
    }
}

@Preview(name = "StaticRow")
@Composable
fun StaticRowPreview() {
    PreviewSurface(padding = 8.dp) {
        StaticRow(text = "Settings")
    }
}
