package fm.here.ui.features.emojipicker

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.ui.unit.dp

object EmoteDefaults {
    val ContentPadding: PaddingValues = PaddingValues(16.dp)
    /**
     * Fits as many columns as the width allows, each at least 64dp.
     */
    val Columns: GridCells.Adaptive = GridCells.Adaptive(64.dp)
}
