/*
 * Emits Unit each time an upstream pair of counts shows an increase, by routing every upstream
 * value through a WaitlistGrowthCollector.
 */
package fm.here.ui.features.room

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WaitlistGrowthFlow(
    private val upstream: Flow<List<Number>>,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(WaitlistGrowthCollector(collector))
    }
}
