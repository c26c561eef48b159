/*
 * Shows ChatSystemMessage with fixed message and display-name strings for preview.
 */
package fm.here.design.components.chat

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Composable
@Preview(showBackground = true)
private fun ChatSystemMessageDemo() {
    ChatSystemMessage("Message", "Display Name")
}
