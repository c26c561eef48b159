/*
 * Keeps a shared preview lambda that stacks two labelled ChatActionButton instances, one enabled
 * and one disabled, in a single column.
 */
package fm.here.design.components.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import fm.here.design.components.Text
import fm.here.design.theme.Icons

internal object ComposableSingletonsChatActionButton {
  internal val chatActionButtonPreview = composableLambdaInstance(-1433639355, false) @Composable {
      Column {
          Text("Enabled:")
          // Both buttons use the send icon and an empty click handler, so only the enabled flag
          // differs.
          ChatActionButton(Icons.sendChat, enabled = true, {})
          Text("Disabled:")
          ChatActionButton(Icons.sendChat, enabled = false, {})
      }
  }
}
