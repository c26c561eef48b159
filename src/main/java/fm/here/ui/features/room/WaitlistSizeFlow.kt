/*
 * Exposes the size of each upstream waitlist user list as an Int flow; each collect runs the
 * upstream anew, and repeated sizes are not filtered out.
 */
package fm.here.ui.features.room

import fm.here.core.features.room.data.WaitlistUser
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WaitlistSizeFlow(
    private val upstream: Flow<PersistentList<WaitlistUser>>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(WaitlistSizeCollector(collector))
    }
}
