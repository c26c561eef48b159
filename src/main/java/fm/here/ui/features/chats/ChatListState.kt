/*
 * Holds the chat list screen state; null chats, as in EMPTY, means summaries are not available
 * yet.
 */
package fm.here.ui.features.chats

import com.slack.circuit.runtime.CircuitUiState
import kotlinx.collections.immutable.PersistentList

data class ChatListState(
    val chats: PersistentList<ChatSummary>?,
) : CircuitUiState {
    companion object {
        val EMPTY = ChatListState(chats = null)
    }
}
