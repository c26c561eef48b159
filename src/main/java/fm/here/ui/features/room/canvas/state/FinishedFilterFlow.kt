/*
 * Exposes a LoadingState flow as a flow of Finished values: each collect call collects upstream
 * through a new FinishedFilterCollector around the caller's collector.
 */
package fm.here.ui.features.room.canvas.state

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FinishedFilterFlow internal constructor(private val upstream: Flow<LoadingState>) : Flow<LoadingState.Finished> {
    override suspend fun collect(collector: FlowCollector<LoadingState.Finished>) {
        upstream.collect(FinishedFilterCollector(collector))
    }
}
