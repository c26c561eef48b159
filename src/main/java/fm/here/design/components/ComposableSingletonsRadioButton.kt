/*
 * Holds one composable lambda that lays out labelled rows of RadioButton calls: fixed selected and
 * unselected pairs with default and disabled enablement, then one button driven by local state.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp

internal object `ComposableSingletonsRadioButtonKt` {
  // Sample of the radio button states: enabled, disabled and clickable.
  internal val radioButtonPreview: @Composable () -> Unit = {
    Column {
      Text("Enabled:")
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        RadioButton(false, null)
        RadioButton(true, null)
      }
      Text("Disabled:")
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        RadioButton(false, null, enabled = false)
        RadioButton(true, null, enabled = false)
      }
      Text("Clickable:")
      Row {
        // remember keeps the flag across recompositions, and mutableStateOf makes writing it
        // recompose this row.
        var selected by remember { mutableStateOf(false) }
        // Each click flips the flag, so a second click clears the selection again.
        RadioButton(selected, { selected = !selected })
      }
    }
  }
}
