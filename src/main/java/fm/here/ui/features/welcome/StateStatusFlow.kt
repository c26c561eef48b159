/*
 * A cold flow that maps each State emitted by the source to its status, with no filtering or
 * buffering of its own.
 */
package fm.here.ui.features.welcome

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StateStatusFlow(
    private val source: Flow<RevivedCallController.State>,
) : Flow<RevivedCallController.Status> {
    override suspend fun collect(
        collector: FlowCollector<RevivedCallController.Status>,
    ) {
        source.collect { state -> collector.emit(state.status) }
    }
}
