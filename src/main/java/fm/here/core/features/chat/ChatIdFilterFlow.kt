/*
 * A flow that, on each collection, collects the upstream typing flow through a
 * ChatIdFilterCollector, so collectors receive only updates for one chat.
 */
package fm.here.core.features.chat

import fm.here.api.features.chat.data.ChatId
import fm.here.api.features.chat.data.TypingUpdate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class ChatIdFilterFlow(
    private val upstream: Flow<TypingUpdate>,
    private val apiChatId: ChatId,
) : Flow<TypingUpdate> {

    override suspend fun collect(collector: FlowCollector<TypingUpdate>) {
        upstream.collect(ChatIdFilterCollector(collector, apiChatId))
    }
}
