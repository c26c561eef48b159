/*
 * Holds a composable lambda that lays out AudioButton with three AudioButtonState values in a
 * top-aligned row, spaced 8 dp apart.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

internal object `ComposableSingletonsAudioButtonKt` {
    // Shows every AudioButton state side by side.
    val audioButtonStatesPreview: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Buttons run Disabled, Off, On from left to right. Each gets an empty onClick, so
            // tapping does nothing and only the state differs.
            AudioButton(state = AudioButtonState.Disabled, onClick = {})
            AudioButton(state = AudioButtonState.Off, onClick = {})
            AudioButton(state = AudioButtonState.On, onClick = {})
        }
    }
}
