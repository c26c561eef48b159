/*
 * Turns a flow of profile results into a flow of plain profiles by skipping entries that have no
 * result.
 */
package fm.here.ui.features.share

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class ProfileResultFlow(private val upstream: Flow<ResultWithError<UserProfile, *>>) :
    Flow<UserProfile> {
    override suspend fun collect(collector: FlowCollector<UserProfile>) {
        // Each collect call collects the upstream again, so nothing is cached between collectors.
        upstream.collect(ProfileResultCollector(collector))
    }
}
