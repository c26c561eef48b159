/*
 * Defines preview lambdas for RoomToolsMenu, where a Row holds an Expand button and the menu, both
 * driven by one remembered expanded flag.
 */
package fm.here.ui.features.room.overlay.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import fm.here.design.components.Button
import fm.here.design.components.Text

internal val expandButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Expand!")
}

internal val roomToolsMenuPreviewContent: @Composable () -> Unit = {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Remembered so the flag survives recomposition; it starts collapsed.
        var isExpanded: Boolean by remember { mutableStateOf(false) }
        // The button disappears once pressed, and nothing here sets the flag back to false, so the
        // preview stays expanded after one tap.
        if (!isExpanded) {
            Button(
                onClick = { isExpanded = true },
                content = expandButtonContent
            )
        }
        RoomToolsMenu(
            isExpanded,
            {},
            {},
            true,
            {}
        )
    }
}
