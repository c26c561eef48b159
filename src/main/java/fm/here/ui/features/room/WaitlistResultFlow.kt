/*
 * Adapts a flow of ResultWithError values into a flow of waitlist user lists that skips null
 * results; each collect starts a fresh upstream collection with a new WaitlistResultCollector.
 */
package fm.here.ui.features.room

import fm.here.base.data.ResultWithError
import fm.here.core.features.room.data.WaitlistUser
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WaitlistResultFlow(
    private val upstream: Flow<ResultWithError<*, *>>,
) : Flow<PersistentList<WaitlistUser>> {
    override suspend fun collect(collector: FlowCollector<PersistentList<WaitlistUser>>) {
        upstream.collect(WaitlistResultCollector(collector))
    }
}
