/*
 * Maps a flow of profile lookup results to a flow of has-color flags by routing each collection
 * through ProfileHasColorCollector.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ProfileHasColorFlow(
    private val upstream: Flow<ResultWithError<UserProfile, UserProfileError>>
) : Flow<Boolean> {
    /**
     * Nothing runs until collect is called, and each call collects the upstream again.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>): Unit = upstream.collect(
        ProfileHasColorCollector(collector)
    )
}
