/*
 * Defines a preview lambda that stacks three ClickableRow instances in a Column: one with a short
 * label, one with a long label, and one disabled.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import fm.here.design.theme.Icons

object `ComposableSingletonsClickableRowKt` {
  internal val clickableRowPreview: @Composable () -> Unit = {
    Column {
      ClickableRow(
          text = "Clickable row",
          onClick = {},
          iconPainter = Icons.arrowForward
      )
      ClickableRow(
          text = "Clickable row, very very very very long text",
          onClick = {},
          iconPainter = Icons.launch
      )
      // Only this row passes enabled = false. The other two take the parameter's default.
      ClickableRow(
          text = "Clickable row, disabled",
          onClick = {},
          iconPainter = Icons.launch,
          enabled = false
      )
    }
  }
}
