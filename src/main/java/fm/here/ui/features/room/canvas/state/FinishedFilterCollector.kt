/*
 * Passes on only the Finished values of a LoadingState stream to the wrapped collector and drops
 * every other state.
 */
package fm.here.ui.features.room.canvas.state

import kotlinx.coroutines.flow.FlowCollector

class FinishedFilterCollector internal constructor(
    private val downstream: FlowCollector<LoadingState.Finished>
) : FlowCollector<LoadingState> {
    override suspend fun emit(value: LoadingState) {
        if (value is LoadingState.Finished) {
            downstream.emit(value)
        }
    }
}
