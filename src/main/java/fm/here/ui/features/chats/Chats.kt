/*
 * Declares the state and events of the chat list screen for Circuit. A `State` carries the chats,
 * their latest messages and the known users, plus a `send` callback through which the UI passes
 * `Event`s back.
 */
package fm.here.ui.features.chats

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatMessage
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

object Chats {
  data class State(
    val chats: PersistentList<ChatSummary>,
    val friendIds: PersistentSet<UserId>?,
    val latestMessages: PersistentMap<ChatId, ChatMessage>,
    val users: PersistentMap<UserId, UserSummary>,
    val userId: UserId,
    val send: (Event) -> Unit,
  ) : CircuitUiState {
    companion object {
      /**
       * Placeholder state with no chats. `friendIds` is null here rather than an empty set, and
       * `send` ignores every event.
       */
      val EMPTY =
        State(
          chats = emptyImmutableList(),
          friendIds = null,
          latestMessages = emptyImmutableMap(),
          users = emptyImmutableMap(),
          userId = UserId.EMPTY,
          send = {},
        )
    }
  }

  /**
   * Events the UI passes through `State.send`: start a new chat with a user or open an existing
   * chat by id.
   */
  sealed interface Event : CircuitUiEvent {
    data class OnNewChatClick(val userId: UserId) : Event

    data class GoToChat(val chatId: ChatId) : Event
  }
}
