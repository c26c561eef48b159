/*
 * Forwards only the screenshareOn flag of each controller State to the wrapped Boolean collector.
 */
package fm.here.ui.features.welcome

import kotlinx.coroutines.flow.FlowCollector

class ScreenshareCollector(val collector: FlowCollector<Boolean>) :
    FlowCollector<RevivedCallController.State> {
    override suspend fun emit(value: RevivedCallController.State) {
        collector.emit(value.screenshareOn)
    }
}
