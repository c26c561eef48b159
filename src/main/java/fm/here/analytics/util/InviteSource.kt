/*
 * Maps each invite source to a short lowercase analytics label.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.InviteSource.serialName
    get() = when (this) {
        // The room and sheet parts of the name are dropped, so ROOM_FRIENDS_SHEET reports only
        // "friends".
        Analytics.InviteSource.ROOM_FRIENDS_SHEET -> "friends"
        Analytics.InviteSource.ROOM_MEMBERS_SHEET -> "members"
        Analytics.InviteSource.PROFILE_SHEET -> "profile"
        Analytics.InviteSource.CREATE_ROOM_SCREEN -> "create room"
        Analytics.InviteSource.CHAT_SCREEN -> "chat"
    }
