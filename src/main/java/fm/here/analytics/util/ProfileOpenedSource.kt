/*
 * Module-internal mapping from where a profile was opened to its analytics label, with one
 * distinct string for each of the nine sources.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

internal val Analytics.ProfileOpenedSource.serialName: String
    get() = when (this) {
        Analytics.ProfileOpenedSource.BOID -> "boid"
        Analytics.ProfileOpenedSource.CHAT -> "chat"
        // These labels keep snake_case, so FRIEND_REQUESTS gives "friend_requests", unlike the
        // space-separated labels in several other mappings here.
        Analytics.ProfileOpenedSource.FRIEND_REQUESTS -> "friend_requests"
        Analytics.ProfileOpenedSource.FRIENDS -> "friends"
        Analytics.ProfileOpenedSource.GROUP_MEMBERS -> "group_members"
        Analytics.ProfileOpenedSource.LOBBY -> "lobby"
        Analytics.ProfileOpenedSource.ROOM_FEED -> "room_feed"
        Analytics.ProfileOpenedSource.ROOM_MEMBERS -> "room_members"
        Analytics.ProfileOpenedSource.ROOM_WAITLIST -> "room_waitlist"
    }
