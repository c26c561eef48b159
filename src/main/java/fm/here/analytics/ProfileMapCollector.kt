/*
 * Maps each profile to its first app version and tester flag before passing it downstream.
 */
package fm.here.analytics

import fm.here.base.data.AppVersion
import fm.here.core.features.profile.data.UserProfile
import kotlinx.coroutines.flow.FlowCollector

internal inline class ProfileMapCollector(
    private val collector: FlowCollector<Pair<AppVersion, Boolean>>,
) : FlowCollector<UserProfile> {
    override suspend fun emit(value: UserProfile) {
        // The !! throws on a null version; ProfileMapNotNull filters such profiles out beforehand.
        collector.emit(value.firstAppVersion!! to value.isInternalTester)
    }
}
