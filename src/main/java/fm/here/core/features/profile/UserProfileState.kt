package fm.here.core.features.profile

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

/** The signed-in user's profile as [UserProfileRepository.observe] emits it. */
typealias UserProfileState = ResultWithError<UserProfile, UserProfileError>
