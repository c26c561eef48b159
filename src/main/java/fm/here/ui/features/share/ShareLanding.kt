/*
 * Holds the state and events for a share screen built on Circuit. Whatever builds State fills in
 * the draft, the chats, the selected chat and the pending messages. The UI reports user actions
 * back as Event values through the send callback. Derived flags summarize these fields for the UI.
 */
package fm.here.ui.features.share

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.emptyImmutableList
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.MessageState
import fm.here.core.features.chat.data.PendingMessage
import fm.here.design.components.chat.ChatInputBarDraft
import fm.here.ui.features.chats.ChatSummary
import kotlinx.collections.immutable.PersistentList

object ShareLanding {
	data class State(
		val hasInternet: Boolean,
		val draft: ChatInputBarDraft,
		val selectedChat: ChatId?,
		val chats: PersistentList<ChatSummary>,
		val pendingMessages: PersistentList<PendingMessage>,
		val sending: Boolean = false,
		val error: String? = null,
		val loadingChats: Boolean = false,
		val notice: String? = null,
		val canReload: Boolean = false,
		val send: (Event) -> Unit,
	) : CircuitUiState {
		/**
		 * This is true while the sending flag is set or any pending message is still in progress,
		 * so one in-progress message makes it true even when sending is false.
		 */
		val isSending = sending || pendingMessages.any { it.state == MessageState.InProgress }

		val hasFailures = error != null || pendingMessages.any { it.state == MessageState.Failed }

		/**
		 * Sending is allowed only when nothing is being sent, a chat is selected, and the draft is
		 * neither blank nor too big.
		 */
		val canSend = run {
			!isSending && selectedChat != null && !draft.isBlank && !draft.isTooBig
		}

		companion object {
			/**
			 * The send callback here does nothing, so any event sent while this state is shown is
			 * dropped.
			 */
			val EMPTY = State(
				hasInternet = true,
				draft = ChatInputBarDraft.Empty,
				selectedChat = null,
				chats = emptyImmutableList(),
				pendingMessages = emptyImmutableList(),
				sending = false,
				error = null,
				loadingChats = false,
				notice = null,
				canReload = false,
				send = {}
			)
		}
	}

	sealed interface Event : CircuitUiEvent {
		data class SetDraft(val draft: ChatInputBarDraft) : Event
		data class SelectChat(val chatId: ChatId) : Event
		data object Send : Event
		data object Reload : Event
		data object Dismiss : Event
	}
}
