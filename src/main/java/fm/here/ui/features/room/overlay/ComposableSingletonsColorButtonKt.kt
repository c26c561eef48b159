package fm.here.ui.features.room.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette

internal object `ComposableSingletonsColorButtonKt` {
    // Shows ColorButton in three palette colors, the middle one selected.
    val colorButtonsPreview: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Empty onClick lambdas mean taps never change isSelected; each button keeps the value
            // passed here.
            ColorButton(color = ColorPalette.hereRed, selected = false, onClick = {})
            // Only this button passes selected = true, so the selected look sits between two
            // unselected ones.
            ColorButton(color = ColorPalette.hereYellow, selected = true, onClick = {})
            ColorButton(color = ColorPalette.hereGreen, selected = false, onClick = {})
        }
    }
}
