package fm.here.ui.features.chats.chat

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * A stateless object suffices, since Circuit passes in everything drawn.
 */
object ChatUi : Ui<Chat.State> {
  @Composable
  override fun Content(state: Chat.State, modifier: Modifier) {
    ChatContent(state, modifier)
  }
}
