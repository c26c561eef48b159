/*
 * Unwraps the result of each ResultWithError and passes it downstream as a waitlist user list,
 * dropping values whose result is null.
 */
package fm.here.ui.features.room

import fm.here.base.data.ResultWithError
import fm.here.core.features.room.data.WaitlistUser
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.FlowCollector

internal class WaitlistResultCollector(
    private val downstream: FlowCollector<PersistentList<WaitlistUser>>,
) : FlowCollector<ResultWithError<*, *>> {
    override suspend fun emit(value: ResultWithError<*, *>) {
        // Only the PersistentList type is checked at runtime; the element type is not.
        @Suppress("UNCHECKED_CAST")
        value.result?.let { downstream.emit(it as PersistentList<WaitlistUser>) }
    }
}
