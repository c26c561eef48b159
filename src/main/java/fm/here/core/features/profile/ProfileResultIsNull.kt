/*
 * Tests whether a profile lookup result came back without a profile.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

private class ProfileResultIsNull : suspend (ResultWithError<UserProfile, UserProfileError>) -> Boolean {
    override suspend fun invoke(value: ResultWithError<UserProfile, UserProfileError>): Boolean {
        // Returns true only when result is null, whether or not an error is present.
        return value.result == null
    }
}
