/*
 * Merges two consecutive profile states so that a loaded profile is not lost when a later state
 * carries only an error.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

internal class MapResultFoldFunction {

    // Keeps the previous profile when the current value carries only an error.
    suspend operator fun invoke(
        previous: ResultWithError<UserProfile, UserProfileError>,
        current: ResultWithError<UserProfile, UserProfileError>,
    ): ResultWithError<UserProfile, UserProfileError> {
        // Given previous (P, null) and current (null, E), this returns (P, E). A current value
        // that has a result is returned unchanged, along with any error it holds.
        return current.takeIf { it.result != null } ?: ResultWithError(
            result = previous.result,
            error = current.error,
        )
    }
}
