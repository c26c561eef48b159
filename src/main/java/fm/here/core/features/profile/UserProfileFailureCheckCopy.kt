/*
 * Performs the same test as userProfileFailureCheck, returning true only when the result's profile
 * is null.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

suspend fun userProfileFailureCheckCopy(
    it: ResultWithError<UserProfile, UserProfileError>,
): Boolean = it.result == null
