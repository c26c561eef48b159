/*
 * Holds the profile details one user's design components display: identity, names, colour, media,
 * mood, presence, unread count and theme. Every field except id and unreadCount may be null.
 */
package fm.here.design.components.profile

import androidx.compose.ui.graphics.Color
import fm.here.base.data.UserId
import fm.here.design.components.OnlineStatus
import fm.here.design.media.MediaSource

data class UserSummary(
    val id: UserId,
    val defaultColor: Color?,
    val displayName: String?,
    val username: String?,
    val avatar: MediaSource?,
    val background: MediaSource?,
    val mood: Mood?,
    val onlineStatus: OnlineStatus?,
    val unreadCount: Int,
    val theme: ProfileTheme?,
) {
    companion object {
        /**
         * Placeholder summary with UserId.EMPTY, zero unread and every nullable field null. Being
         * a data class, any summary built with these same values compares equal to it.
         */
        val EMPTY = UserSummary(
            id = UserId.EMPTY,
            defaultColor = null,
            displayName = null,
            username = null,
            avatar = null,
            background = null,
            mood = null,
            unreadCount = 0,
            onlineStatus = null,
            theme = null,
        )
    }
}
