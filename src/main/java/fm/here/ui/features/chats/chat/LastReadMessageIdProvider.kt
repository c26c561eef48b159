/*
 * Wraps a State holding the chat summary as a no-argument function that returns its last-read
 * message id, or null while no summary is loaded.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.State
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.MessageId

private class LastReadMessageIdProvider(
    private val chat: State<ChatSummary?>,
) : () -> MessageId? {
    override fun invoke(): MessageId? = lastReadMessageValue

    /**
     * A getter, so each invoke rereads the State instead of keeping a value captured at
     * construction.
     */
    private val lastReadMessageValue: MessageId?
        get() = chat.value?.lastReadMessage
}
