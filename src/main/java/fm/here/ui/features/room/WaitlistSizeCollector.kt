/*
 * Maps each waitlist user list to its size and emits that count downstream, suspending until the
 * downstream collector has handled it.
 */
package fm.here.ui.features.room

import fm.here.core.features.room.data.WaitlistUser
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.FlowCollector

internal class WaitlistSizeCollector(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<PersistentList<WaitlistUser>> {
    override suspend fun emit(value: PersistentList<WaitlistUser>) {
        downstream.emit(value.size)
    }
}
