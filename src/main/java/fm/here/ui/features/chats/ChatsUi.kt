package fm.here.ui.features.chats

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui
import fm.here.ui.features.chats.Chats.State

/**
 * Renders ChatsContent directly; the object holds no state of its own.
 */
@Immutable
object ChatsUi : Ui<State> {
  @Composable
  override fun Content(state: State, modifier: Modifier) {
    ChatsContent(state = state, modifier = modifier)
  }
}
