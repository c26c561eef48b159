/*
 * Each collect re-collects the source through a new UserProfileStatusCollector, so every upstream
 * state yields exactly one status, possibly null.
 */
package fm.here.core.features.profile

import fm.here.core.features.profile.data.UserProfileStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserProfileStatusFlow(private val source: Flow<UserProfileState>) :
    Flow<UserProfileStatus?> {

    override suspend fun collect(collector: FlowCollector<UserProfileStatus?>) {
        source.collect(UserProfileStatusCollector(collector))
    }
}
