/*
 * Records the size of each received friend id set both as the Firebase user property friendCount
 * and in the shared friendCount state on impl.
 */
package fm.here.analytics

import fm.here.base.data.UserId
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.FlowCollector

internal class AnalyticsImplAuthedFriendCount(
    private val authed: AnalyticsImpl.Authed,
    private val impl: AnalyticsImpl,
) : FlowCollector<PersistentSet<UserId>> {
    override suspend fun emit(value: PersistentSet<UserId>) {
        // An empty set is still recorded, as "0".
        authed.firebaseAnalytics.setUserProperty("friendCount", value.size.toString())
        impl.friendCount.value = value.size
    }
}
