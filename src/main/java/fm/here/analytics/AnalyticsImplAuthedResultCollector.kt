/*
 * Serves as the adapter inside AnalyticsImplAuthedResultFlow, turning each ResultWithError
 * emission into a plain friend id set for the wrapped collector.
 */
package fm.here.analytics

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.features.friends.data.FriendsError
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.FlowCollector

// Forwards only successful friend id results downstream
class AnalyticsImplAuthedResultCollector(
    private val unsafeFlow: FlowCollector<PersistentSet<UserId>>
) : FlowCollector<ResultWithError<PersistentSet<UserId>, FriendsError>> {
    override suspend fun emit(value: ResultWithError<PersistentSet<UserId>, FriendsError>) {
        val result = value.result

        // A null result is skipped without any signal, and any error carried in the value is never
        // read.
        if (result != null) {
            unsafeFlow.emit(result)
        }
    }
}
