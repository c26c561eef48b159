package fm.here.design.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

internal class TopLayerItem(val id: String) {
    /**
     * Stays null until bounds are reported; while null, TopLayerState draws nothing for this item.
     */
    var rootBounds: Rect? by mutableStateOf(null)

    // Content rendered at the centre of this item's bounds in the top layer
    var content: @Composable () -> Unit by mutableStateOf<@Composable () -> Unit>({})
}
