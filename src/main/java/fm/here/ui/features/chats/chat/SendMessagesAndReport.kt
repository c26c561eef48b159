/*
 * Sends a batch of pending messages, logs a single analytics event when at least one succeeds, and
 * then passes each result to the success or failure callback. The member count and online count
 * for the event are read from the given State holders at report time, so they are null if those
 * states have not loaded.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.OnlineStatus
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.PendingMessage
import fm.here.core.features.chat.data.PendingMessageId
import fm.here.ui.shared.util.toAnalyticsChatMessageTypes
import fm.here.ui.shared.util.toAnalyticsMediaDuration
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

internal suspend fun PendingMessagesPresenter.sendMessagesAndReport(
    toSend: PersistentList<PendingMessage>,
    chatSummaryState: State<ChatSummary?>,
    onlineStatusesState: State<PersistentMap<UserId, OnlineStatus>?>,
    pendingMessages: MutableState<PersistentMap<PendingMessageId, PendingMessage>>,
    sendSucceeded: (MutableState<PersistentMap<PendingMessageId, PendingMessage>>, ChatId, PendingMessage) -> Unit,
    sendFailed: (MutableState<PersistentMap<PendingMessageId, PendingMessage>>, PendingMessage) -> Unit,
) {
    val results = chatManager.send(messageDestination.chatId, toSend)
    // Report only when at least one message went through.
    if (results.any { it.error == null }) {
        // The event describes the whole toSend batch, including failed messages; for example,
        // statuses {a: Online, b: Offline} give an online count of 1.
        analytics.chatMessageSent(
            Analytics.ChatMessageSentSource.CHAT,
            messageDestination.chatId.token,
            toSend.toAnalyticsChatMessageTypes(),
            Analytics.InviteSource.CHAT_SCREEN,
            toSend.toAnalyticsMediaDuration(),
            chatSummaryState.value?.members?.all()?.size,
            onlineStatusesState.value?.count { it.value == OnlineStatus.Online },
        )
    }
    // The callbacks run only after the analytics call returns, so the pending-messages state
    // changes after reporting.
    results.forEach {
        val error = it.error
        if (error == null) {
            // The !! assumes result is non-null whenever error is null.
            val (chatId, message) = it.result!!
            sendSucceeded(pendingMessages, chatId, message)
        } else {
            // Here the error is the PendingMessage that failed to send.
            sendFailed(pendingMessages, error)
        }
    }
}
