/*
 * Maps each profile result to its profile's first app version and passes it downstream.
 */
package fm.here.core.features.profile

import fm.here.base.data.AppVersion
import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import kotlinx.coroutines.flow.FlowCollector

class UserProfileFirstAppVersionCollector<T>(
    private val downstream: FlowCollector<AppVersion?>,
) : FlowCollector<ResultWithError<UserProfile, *>> {

    override suspend fun emit(value: ResultWithError<UserProfile, *>) {
        val version = value.result?.firstAppVersion
        // A missing result or version is emitted as null rather than skipped, so each source item
        // produces exactly one downstream item.
        downstream.emit(version)
    }
}
