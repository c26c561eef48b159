/*
 * Adapts the results flow: each collect call collects upstream again through a fresh
 * AnalyticsImplAuthedResultCollector, so only non-null friend id sets reach the given collector.
 */
package fm.here.analytics

import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.features.friends.data.FriendsError
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AnalyticsImplAuthedResultFlow(
    private val upstream: Flow<ResultWithError<PersistentSet<UserId>, FriendsError>>
) : Flow<PersistentSet<UserId>> {
    override suspend fun collect(collector: FlowCollector<PersistentSet<UserId>>) {
        upstream.collect(AnalyticsImplAuthedResultCollector(collector))
    }
}
