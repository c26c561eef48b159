/*
 * Turns a flow of result wrappers into a flow of user-id sets, passing on each non-null result and
 * dropping wrappers whose result is null.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapNotNullFlow constructor(private val upstream: Flow<ResultWithError<PersistentSet<UserId>, *>>): Flow<PersistentSet<UserId>> {
    override suspend fun collect(collector: FlowCollector<PersistentSet<UserId>>) {
        upstream.collect {
            val result = it.result
            // A null result emits nothing, so downstream collectors see only real sets.
            if (result != null) {
                collector.emit(result)
            }
        }
    }
}
