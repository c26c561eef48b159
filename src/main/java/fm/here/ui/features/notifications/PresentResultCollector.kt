/*
 * Generic form of the profile collector: forwards each non-null result downstream and drops those
 * whose result is null.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.ResultWithError
import kotlinx.coroutines.flow.FlowCollector

internal class PresentResultCollector<T>(
    private val collector: FlowCollector<T>,
) : FlowCollector<ResultWithError<T, *>> {
    override suspend fun emit(value: ResultWithError<T, *>) {
        collector.emit(value.result ?: return)
    }
}
