/*
 * Turns a flow of Result into a Unit flow; each upstream Result, success or failure, becomes one
 * Unit.
 */
package fm.here.core.features.chat

import kotlin.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatRepositoryMapResultFlow(
    private val unsafeTransform: Flow<Result<Unit>>,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) =
        unsafeTransform.collect(ChatRepositoryMapResult<Result<Unit>>(collector))
}
