/*
 * Turns a flow of profile states into a flow of profiles; each collect call re-collects the source
 * through a fresh UserProfileNotNullResultCollector.
 */
package fm.here.core.features.profile

import fm.here.core.features.profile.data.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserProfileNotNullFlow(private val source: Flow<UserProfileState>) :
    Flow<UserProfile> {

    override suspend fun collect(collector: FlowCollector<UserProfile>) {
        source.collect(UserProfileNotNullResultCollector(collector))
    }
}
