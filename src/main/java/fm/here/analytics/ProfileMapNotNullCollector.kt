/*
 * Does the per-item filtering behind ProfileMapNotNull, passing qualifying profiles to the wrapped
 * collector unchanged.
 */
package fm.here.analytics

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import kotlinx.coroutines.flow.FlowCollector

internal inline class ProfileMapNotNullCollector(
    private val collector: FlowCollector<UserProfile>,
) : FlowCollector<ResultWithError<UserProfile, UserProfileError>> {
    // Forwards only loaded profiles that already know their first app version.
    override suspend fun emit(value: ResultWithError<UserProfile, UserProfileError>) {
        // A null result or a missing version emits nothing, so the error side is never seen
        // downstream and the stream keeps going.
        value.result?.takeIf { it.firstAppVersion != null }?.let {
            collector.emit(it)
        }
    }
}
