/*
 * Builds a composable lambda that renders five VideoButton instances in an 8 dp spaced row, each
 * with an empty click handler so taps do nothing.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import fm.here.core.features.room.data.NetworkState

object `ComposableSingletonsVideoButtonKt` {
  // Row showing every VideoButton state side by side
  internal val videoButtonStatesPreview: @Composable () -> Unit = {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      VideoButton(VideoButtonState.Disabled, { })
      VideoButton(VideoButtonState.Off, { })
      // The three On entries differ only in their NetworkState argument: GOOD, POOR and UNKNOWN.
      VideoButton(VideoButtonState.On(NetworkState.GOOD), { })
      VideoButton(VideoButtonState.On(NetworkState.POOR), { })
      VideoButton(VideoButtonState.On(NetworkState.UNKNOWN), { })
    }
  }
}
