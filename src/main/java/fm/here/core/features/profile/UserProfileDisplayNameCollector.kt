/*
 * Forwards each display name found in a profile result to the downstream collector.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import kotlinx.coroutines.flow.FlowCollector

class UserProfileDisplayNameCollector<T>(
    private val downstream: FlowCollector<String>,
) : FlowCollector<ResultWithError<UserProfile, *>> {

    override suspend fun emit(value: ResultWithError<UserProfile, *>) {
        // A null result or null name emits nothing, so downstream can receive fewer items than the
        // source.
        value.result?.displayName?.let { name ->
            downstream.emit(name)
        }
    }
}
