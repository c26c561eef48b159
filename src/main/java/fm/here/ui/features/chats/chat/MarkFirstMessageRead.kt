package fm.here.ui.features.chats.chat

import androidx.compose.runtime.State
import fm.here.core.features.chat.data.ChatMessage
import kotlinx.collections.immutable.PersistentList

/** Marks the chat as read up to the first message in the current list, if there is one. */
private suspend fun ChatMessagesPresenter.markFirstMessageRead(
    messages: State<PersistentList<ChatMessage>>,
) {
    // With an empty list no call is made, so the stored read position stays unchanged.
    messages.value.firstOrNull()?.let { firstMessage ->
        chatRepository.markRead(chatId, firstMessage.id)
    }
}
