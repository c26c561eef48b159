/*
 * Collects the repository's successful friend id sets, skipping consecutive equal sets, and hands
 * each one to the friend-count recorder.
 */
package fm.here.analytics

import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun AnalyticsImplAuthedFriendIds(authed: AnalyticsImpl.Authed, impl: AnalyticsImpl) {
    AnalyticsImplAuthedResultFlow(authed.friendsRepository.friendIds)
        .distinctUntilChanged()
        .collect(AnalyticsImplAuthedFriendCount(authed, impl))
}
