/*
 * Exposes a controller State flow as a Boolean flow of screenshareOn, mapping every emission
 * through ScreenshareCollector.
 */
package fm.here.ui.features.welcome

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScreenshareFlow(val source: Flow<RevivedCallController.State>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(ScreenshareCollector(collector))
    }
}
