/*
 * Maps a profile result to just its profile.
 */
package fm.here.ui.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

internal object ResultToUserProfile
    : (ResultWithError<UserProfile, UserProfileError>) -> UserProfile? {
    // Returns null when the result holds no profile, and the error is not passed on.
    override fun invoke(
        it: ResultWithError<UserProfile, UserProfileError>
    ): UserProfile? = it.result
}
