/*
 * Holds the chats top bar's observable mode and search text, which both the top bar and the chats
 * screen body read.
 */
package fm.here.ui.features.chats

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue

@Stable
class ChatsTopBarState {
  sealed interface Mode {
    data object Default : Mode
    data object NewChat : Mode
  }

  var mode: Mode by mutableStateOf(Mode.Default)
    private set

  var searchQuery by mutableStateOf(TextFieldValue())

  /**
   * Each mode change starts with an empty query.
   */
  fun set(mode: Mode) {
    this.mode = mode
    this.searchQuery = TextFieldValue()
  }
}
