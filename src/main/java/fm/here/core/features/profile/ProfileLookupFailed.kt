/*
 * Tests whether a profile lookup result holds no profile.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

private class ProfileLookupFailed : suspend (ResultWithError<UserProfile, UserProfileError>) -> Boolean {
    override suspend fun invoke(value: ResultWithError<UserProfile, UserProfileError>): Boolean {
        // Reads only the result side, so whatever error it carries has no effect on the answer.
        return value.result == null
    }
}
