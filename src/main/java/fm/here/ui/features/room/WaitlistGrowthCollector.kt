/*
 * Signals downstream whenever a previous and current pair of counts shows that the count grew.
 */
package fm.here.ui.features.room

import kotlinx.coroutines.flow.FlowCollector

internal class WaitlistGrowthCollector(
    private val downstream: FlowCollector<Unit>,
) : FlowCollector<List<Number>> {
    override suspend fun emit(value: List<Number>) {
        // Needs at least two elements, previous first; e.g. [2, 3] emits, [3, 3] and [3, 2] do
        // not.
        val previous = value[0].toInt()
        val current = value[1].toInt()
        if (current > previous) downstream.emit(Unit)
    }
}
