/*
 * Emits Unit downstream for each Result received, dropping success, failure and any carried value.
 */
package fm.here.core.features.chat

import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector

internal class ChatRepositoryMapResult<T>(
    private val unsafeFlow: FlowCollector<Unit>,
) : FlowCollector<Result<*>> {
    override suspend fun emit(value: Result<*>) = unsafeFlow.emit(Unit)
}
