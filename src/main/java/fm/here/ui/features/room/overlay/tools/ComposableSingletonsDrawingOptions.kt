/*
 * Holds fixed composable lambdas for previewing DrawingOptions: the preview content lays out a
 * full-width SquishableRow, spaced 8 dp apart and aligned to the end, and runs the row content in
 * its scope.
 */
package fm.here.ui.features.room.overlay.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.design.components.SquishableRow
import fm.here.design.components.SquishableRowScope
import fm.here.design.theme.ColorPalette

/**
 * Passes the first drawing colour, two no-op callbacks and the whole palette, so nothing in the
 * preview reacts to input.
 */
internal val drawingOptionsRowContent: @Composable SquishableRowScope.() -> Unit = {
    DrawingOptions(
        ColorPalette.drawingColors.first(),
        {}, {}, ColorPalette.drawingColors
    )
}

internal val drawingOptionsPreviewContent: @Composable () -> Unit = {
    SquishableRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        content = drawingOptionsRowContent
    )
}
