package fm.here.core.features.friends

import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns any result, success or failure, into a bare refresh signal.
 */
internal class RefreshMappingCollector(private val collector: FlowCollector<Unit>) : FlowCollector<Result<*>> {

    override suspend fun emit(value: Result<*>) {
        /**
         * the result itself is dropped,
         * only a Unit signal is passed further
         */
        collector.emit(Unit)
    }
}
