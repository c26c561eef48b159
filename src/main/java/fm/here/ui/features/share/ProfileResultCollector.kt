/*
 * Lets a plain collector receive result wrappers by passing on only the values inside them.
 */
package fm.here.ui.features.share

import fm.here.base.data.ResultWithError

import kotlinx.coroutines.flow.FlowCollector

internal class ProfileResultCollector<T>(private val collector: FlowCollector<T>) :
    FlowCollector<ResultWithError<T, *>> {
    override suspend fun emit(value: ResultWithError<T, *>) {
        // Wrappers with a null result are dropped without notice.
        value.result?.let { collector.emit(it) }
    }
}
