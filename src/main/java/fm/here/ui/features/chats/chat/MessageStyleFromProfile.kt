/*
 * Turns a profile lookup result into a message style, falling back to MessageStyle.EMPTY when the
 * result holds no profile or the profile has no style.
 */
package fm.here.ui.features.chats.chat

import fm.here.base.data.ResultWithError
import fm.here.core.data.MessageStyle
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

internal object MessageStyleFromProfile {
    operator fun invoke(
        profileResult: ResultWithError<UserProfile, UserProfileError>,
    ): MessageStyle = profileResult.result?.messageStyle ?: MessageStyle.EMPTY
}
