/*
 * Supplies a composable that shows VolumeControl at 56 dp tall and half the available width,
 * keeping its own volume state.
 */
package fm.here.design.components.room

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Volume starts at 1f and is remembered across recompositions; onVolumeSet writes each new value
 * back so the control redraws with it.
 */
val volumeControlLambda: @Composable () -> Unit = {
    var volume by remember { mutableFloatStateOf(1f) }
    VolumeControl(
        volume = volume,
        onVolumeSet = { volume = it },
        modifier = Modifier
            .height(56.dp)
            .fillMaxWidth(0.5f),
    )
}
