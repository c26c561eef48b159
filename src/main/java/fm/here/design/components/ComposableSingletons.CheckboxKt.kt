/*
 * Builds a checkbox preview as one column of three labelled rows: fixed unchecked and checked
 * boxes, the same pair with enabled set to false, and one box driven by local state.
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

internal object `ComposableSingletonsCheckboxKt` {
  // Sample content showing enabled, disabled and interactive checkboxes.
  internal val checkboxPreview: @Composable () -> Unit = {
    Column {
      Text("Enabled:")
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Checkbox(false, null)
        Checkbox(true, null)
      }
      Text("Disabled:")
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Checkbox(false, null, enabled = false)
        Checkbox(true, null, enabled = false)
      }
      Text("Checkable:")
      Row {
        // The remember call keeps this value across recompositions; a bare mutableStateOf would
        // reset to false on each recomposition.
        var checked by remember { mutableStateOf(false) }
        // The callback stores the value it is given back into state, so the box redraws with that
        // value.
        Checkbox(checked, { checked = it })
      }
    }
  }
}
