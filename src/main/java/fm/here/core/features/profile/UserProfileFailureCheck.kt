/*
 * True exactly when the result carries no profile; any error it holds is not consulted.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

suspend fun userProfileFailureCheck(
    it: ResultWithError<UserProfile, UserProfileError>,
): Boolean = it.result == null
