/*
 * Lays out a fixed preview of SwitchRow states in one top-aligned, start-aligned column: enabled
 * rows both checked and unchecked, the same pair disabled, then two long labels. The column is
 * wrapped once by composableLambdaInstance and stored as a value on the object, so each use of
 * switchRowPreview gets the same lambda instead of a new one.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment

internal object `ComposableSingletonsSwitchRowKt` {
  /**
   * The integer and false are passed straight through to composableLambdaInstance, and the result
   * is cast back to a plain composable function type.
   */
  val switchRowPreview: @Composable() (() -> Unit) = composableLambdaInstance(
      768443823,
      false,
      @Composable {
      Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(text="Enabled:")
        // Every onCheckedChange here ignores its Boolean, so tapping never changes checked;
        // remember keeps one handler instance across recompositions.
        SwitchRow(
            text="Switch row, checked",
            checked=true,
            onCheckedChange=remember { { _: Boolean ->
              }
              }
        )
        SwitchRow(
            text="Switch row, not checked",
            checked=false,
            onCheckedChange=remember { { _: Boolean ->
              }
              }
        )
        Text(text="Disabled:")
        // The next two rows repeat the checked and unchecked states above with enabled=false, so
        // both styles sit side by side.
        SwitchRow(
            text="Switch row, checked",
            checked=true,
            onCheckedChange=remember { { _: Boolean ->
              }
              },
            enabled=false
        )
        SwitchRow(
            text="Switch row, not checked",
            checked=false,
            onCheckedChange=remember { { _: Boolean ->
              }
              },
            enabled=false
        )
        Text(text="Long text:")
        // This row sets no maxLines, giving the baseline to compare with the row below.
        SwitchRow(
            text="Switch row, one line, very very very long text",
            checked=false,
            onCheckedChange=remember { { _: Boolean ->
              }
              }
        )
        // Same long label as the row above, but maxLines=2 lets it wrap to two lines instead
        // of using the default.
        SwitchRow(
            text="Switch row, two lines, very very very long text",
            checked=false,
            onCheckedChange=remember { { _: Boolean ->
              }
              },
            maxLines=2
        )
      }
      }
      ) as @Composable () -> Unit
}
