/*
 * Forwards to the downstream collector only those typing updates whose chat id equals the given
 * id, and drops all others.
 */
package fm.here.core.features.chat

import fm.here.api.features.chat.data.ChatId
import fm.here.api.features.chat.data.TypingUpdate
import kotlinx.coroutines.flow.FlowCollector

public class ChatIdFilterCollector(
    private val downstream: FlowCollector<TypingUpdate>,
    private val apiChatId: ChatId,
) : FlowCollector<TypingUpdate> {

    override suspend fun emit(value: TypingUpdate) {
        if (value.chatId == apiChatId) {
            downstream.emit(value)
        }
    }
}
