/*
 * Wraps a stream of profile load results as a cold stream of profiles; each collect call collects
 * the source through AuthedPreloadAvatarCollector, which drops failed loads.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AuthedPreloadAvatarFlow(
    private val source: Flow<ResultWithError<UserProfile, UserProfileError>>
) : Flow<UserProfile> {
    override suspend fun collect(collector: FlowCollector<UserProfile>) {
        source.collect(AuthedPreloadAvatarCollector(collector))
    }
}
