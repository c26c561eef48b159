/*
 * Filters an upstream Boolean flow lazily: each collect call starts the upstream and routes it
 * through BooleanFilterCollector.
 */
package fm.here.core.features.profile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class BooleanFilterFlow(private val upstream: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>): Unit = upstream.collect(
        BooleanFilterCollector(collector)
    )
}
