// combineInternal is the library's internal implementation behind combine.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package fm.here.core.features.auth

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * On each collect, combines the latest values of all flows and emits their AND through the array
 * factory and collector; nothing is emitted until every flow has produced a value.
 */
internal class CombineStatesFlow(private val flowArray: Array<Flow<Boolean>>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) = collector.combineInternal(
        flowArray,
        CombineStatesArrayFactory(flowArray),
        CombineStatesCollector()
    )

}
