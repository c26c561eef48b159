package fm.here.core.features.chat

import fm.here.core.features.chat.data.ChatMessage
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.plus
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

/**
 * Emits one merged list, ordered by createdAt, whenever any database's messages change; nothing is
 * emitted until every database has emitted once. Messages with equal createdAt keep database
 * order.
 */
internal suspend fun FlowCollector<PersistentList<ChatMessage>>.emitLatestMessages(
    databases: PersistentList<ChatDatabase>,
) {
    emitAll(
        combine(
            databases.map { db ->
                db.messages
                    .map { messages ->
                        messages.map {
                            // Each adapter is refreshed against the database its message came
                            // from; a null adapter stays null.
                            it.copy(adapter = it.adapter?.ensureLatest(db))
                        }.toPersistentList()
                    }
            },
        ) { latestMessages ->
                latestMessages.toList().foldIndexed(
                    initial = persistentListOf<ChatMessage>(),
                    operation = { index, combined, messages ->
                        // Assistant messages are taken from the first database only
                        val messagesFiltered = if (index > 0) {
                            messages.filter {
                                it.type != ChatMessage.Type.ASSISTANT_MESSAGE
                            }
                        } else {
                            messages
                        }.toPersistentList()
                        combined + messagesFiltered
                    },
                ).sortedBy { it.createdAt }.toPersistentList()
        },
    )
}
