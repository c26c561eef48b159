/*
 * Adapts a downstream profile collector to accept profile load results, so AuthedPreloadAvatarFlow
 * can filter its source stream.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import kotlinx.coroutines.flow.FlowCollector

// Forwards only the profiles that loaded successfully
internal class AuthedPreloadAvatarCollector(
    private val collector: FlowCollector<UserProfile>
) : FlowCollector<ResultWithError<UserProfile, UserProfileError>> {
    override suspend fun emit(value: ResultWithError<UserProfile, UserProfileError>) {
        // A null result returns early, so failed loads emit nothing.
        collector.emit(value.result ?: return)
    }
}
