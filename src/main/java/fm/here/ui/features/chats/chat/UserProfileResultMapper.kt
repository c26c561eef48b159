/*
 * Takes the profile out of a lookup result, giving null when there is none and ignoring any error.
 */
package fm.here.ui.features.chats.chat

import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

private fun UserProfileResultMapper(it: ResultWithError<UserProfile, UserProfileError>): UserProfile? = it.result
