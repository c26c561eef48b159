/*
 * Tests a profile lookup result for a missing display name.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

private class DisplayNameIsNull : suspend (ResultWithError<UserProfile, UserProfileError>) -> Boolean {
    override suspend fun invoke(value: ResultWithError<UserProfile, UserProfileError>): Boolean {
        // A null result counts as a missing name too, so both a failed lookup and a nameless
        // profile return true.
        return value.result?.displayName == null
    }
}
