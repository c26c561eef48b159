/*
 * Unwraps results of any error type into their non-null values for the downstream collector.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import kotlinx.coroutines.flow.FlowCollector

class UserProfileNotNullResultCollector<T : Any>(
    private val downstream: FlowCollector<T>,
) : FlowCollector<ResultWithError<out T?, *>> {

    override suspend fun emit(value: ResultWithError<out T?, *>) {
        // Results whose value is null are dropped instead of emitted.
        value.result?.let { result ->
            downstream.emit(result)
        }
    }
}
