/*
 * Presents a flow of profile results as a flow of nullable first app versions via
 * UserProfileFirstAppVersionCollector.
 */
package fm.here.core.features.profile

import fm.here.base.data.AppVersion
import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserProfileFirstAppVersionFlow(
    private val source: Flow<ResultWithError<UserProfile, *>>
) : Flow<AppVersion?> {

    /**
     * Each collect call starts a new collection of the source, and one version is emitted per
     * source item, nulls included.
     */
    override suspend fun collect(collector: FlowCollector<AppVersion?>) {
        source.collect(
            UserProfileFirstAppVersionCollector<ResultWithError<UserProfile, *>>(collector)
        )
    }
}
