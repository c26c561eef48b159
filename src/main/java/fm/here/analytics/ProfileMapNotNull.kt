/*
 * Unwraps a flow of profile results, emitting only profiles whose first app version is set and
 * skipping errors and every other result.
 */
package fm.here.analytics

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProfileMapNotNull(
    private val flow: Flow<ResultWithError<UserProfile, UserProfileError>>,
) : Flow<UserProfile> {
    suspend override fun collect(collector: FlowCollector<UserProfile>) = flow.collect(ProfileMapNotNullCollector(collector))
}
