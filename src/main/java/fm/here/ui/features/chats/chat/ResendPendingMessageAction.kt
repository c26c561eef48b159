/*
 * Resends one pending message through the chat manager and passes each returned result to the
 * caller's success or failure callback, which update the shared pending-messages state.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.MutableState
import fm.here.core.data.immutableListOf
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.PendingMessage
import fm.here.core.features.chat.data.PendingMessageId
import kotlinx.collections.immutable.PersistentMap

internal suspend fun PendingMessagesPresenter.resendPendingMessage(
    toResend: PendingMessage,
    pendingMessages: MutableState<PersistentMap<PendingMessageId, PendingMessage>>,
    sendSucceeded: (MutableState<PersistentMap<PendingMessageId, PendingMessage>>, ChatId, PendingMessage) -> Unit,
    sendFailed: (MutableState<PersistentMap<PendingMessageId, PendingMessage>>, PendingMessage) -> Unit,
) {
    // send takes a list, so the single message is wrapped; the target chat comes from the
    // presenter's destination.
    val results = chatManager.send(messageDestination.chatId, immutableListOf(toResend))
    results.forEach {
        val error = it.error
        if (error == null) {
            // The !! relies on result being set whenever error is null; the result splits into the
            // chat id and the sent message.
            val (chatId, message) = it.result!!
            sendSucceeded(pendingMessages, chatId, message)
        } else {
            // The error value is itself a PendingMessage, which sendFailed receives.
            sendFailed(pendingMessages, error)
        }
    }
}
