/*
 * Turns a flow of any Result into a Unit trigger flow, dropping each value through
 * RefreshMappingCollector.
 */
package fm.here.core.features.friends

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RefreshMappingFlow(private val flow: Flow<Result<*>>) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(RefreshMappingCollector(collector))
    }
}
