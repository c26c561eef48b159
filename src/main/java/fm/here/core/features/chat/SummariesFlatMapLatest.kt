package fm.here.core.features.chat

import fm.here.core.data.emptyImmutableMap
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

public class SummariesFlatMapLatest() {

    suspend operator fun invoke(collector: FlowCollector<Any?>, list: PersistentList<ChatDatabase>) {
        // An empty list yields one empty map instead of passing an empty array to
        // ChatSummariesFlow.
        collector.emitAll(
            if (list.isEmpty()) flowOf(emptyImmutableMap())
            else ChatSummariesFlow(list.map(ChatDatabase::summary).toTypedArray()))
    }
}
