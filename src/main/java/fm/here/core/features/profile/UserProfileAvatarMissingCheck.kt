/*
 * Returns true when the result holds no profile, or holds a profile whose avatar is null.
 */
package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

suspend fun userProfileAvatarMissingCheck(
    it: ResultWithError<UserProfile, UserProfileError>,
): Boolean = it.result?.avatar == null
