/*
 * Takes the message style from a profile lookup result, falling back to MessageStyle.Default when
 * the result holds no profile, as on error.
 */
package fm.here.ui.features.room.feed

import fm.here.base.data.ResultWithError
import fm.here.core.data.MessageStyle
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError

internal object RoomFeedPresenterMessageStyle : (ResultWithError<UserProfile, UserProfileError>) -> MessageStyle {
    override fun invoke(it: ResultWithError<UserProfile, UserProfileError>): MessageStyle {
        return it.result?.messageStyle ?: MessageStyle.Default
    }
}
