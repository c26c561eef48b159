package fm.here.ui.features.chats.chat

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * A single stateless instance that delegates all rendering to ChatMessageOptionsContent.
 */
data object ChatMessageOptionsUi : Ui<ChatMessageOptions.State> {
  @Composable
  override fun Content(state: ChatMessageOptions.State, modifier: Modifier) {
    ChatMessageOptionsContent(state, modifier)
  }
}
