/*
 * Wraps a Boolean collector so it accepts profile lookup results and receives one has-color flag
 * for each result.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

import kotlinx.coroutines.flow.FlowCollector

// Emits whether the loaded profile already has a default color.
internal class ProfileHasColorCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<ResultWithError<UserProfile, UserProfileError>> {
    override suspend fun emit(value: ResultWithError<UserProfile, UserProfileError>) {
        // A null result gives false, just like a profile without a color, so the downstream cannot
        // tell the two apart.
        collector.emit(value.result?.defaultColor != null)
    }
}
