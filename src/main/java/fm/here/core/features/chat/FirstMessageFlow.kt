/*
 * Maps each emitted message list to a pair of the database's chat id and the list's first message.
 */
package fm.here.core.features.chat

import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatMessage
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FirstMessageFlow(
    private val flow: Flow<PersistentList<ChatMessage>>,
    private val database: ChatDatabase,
) : Flow<Pair<ChatId, ChatMessage?>> {

    override suspend fun collect(collector: FlowCollector<Pair<ChatId, ChatMessage?>>) {
        flow.collect {
            // An empty list still emits, pairing the id with null.
            collector.emit(database.chatId to it.firstOrNull())
        }
    }
}
