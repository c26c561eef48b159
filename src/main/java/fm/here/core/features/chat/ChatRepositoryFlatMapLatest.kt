package fm.here.core.features.chat

import fm.here.core.features.chat.data.ChatMessage
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.plus
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

/**
 * Emits one merged list, ordered by createdAt, whenever any database's messages change; nothing is
 * emitted until every database has emitted once, and no databases give one empty list. Messages
 * with equal createdAt keep database order.
 */
internal suspend fun FlowCollector<PersistentList<ChatMessage>>.emitLatestMessages(
    databases: PersistentList<ChatDatabase>,
) {
    if (databases.isEmpty()) return emit(persistentListOf())
    emitAll(
        combine(
            databases.map { db -> db.messages },
        ) { latestMessages ->
                latestMessages.toList().foldIndexed(
                    initial = persistentListOf<ChatMessage>(),
                    operation = { _, combined, messages -> combined + messages },
                ).sortedBy { it.createdAt }.toPersistentList()
        },
    )
}
