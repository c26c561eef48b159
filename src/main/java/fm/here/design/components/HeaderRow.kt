/*
 * Draws a section header stacked top to bottom in a Column: a faint divider with space around it,
 * then a small, bold, one-line title inset 16dp from each side. The title is a composable lambda,
 * so it can call stringResource. The preview passes a plain literal inside a padded preview
 * surface.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.PreviewDesign

@Composable
fun HeaderRow(title: @Composable () -> String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.size(8.dp))
        // White at alpha 0.1 keeps the divider faint.
        HorizontalDivider(color = ColorPalette.white.copy(alpha = 0.1f))
        Spacer(Modifier.size(24.dp))
        // The 24sp line height sets the title row taller than its 10sp text.
        Text(
            text = title(),
            modifier = Modifier.padding(horizontal = 16.dp),
            fontSize = 10.sp,
            fontWeight = FontWeight.W800,
            lineHeight = 24.sp,
            maxLines = 1,
        )
        Spacer(Modifier.size(8.dp))
    }
}

@PreviewDesign
@Composable
fun HeaderRowPreview() {
    PreviewSurface(padding = 8.dp) {
        HeaderRow(title = { "Title" })
    }
}
