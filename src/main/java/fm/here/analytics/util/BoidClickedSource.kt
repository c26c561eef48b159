/*
 * Converts where a boid was clicked into a snake_case analytics label, with chats split into
 * direct and group.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.BoidClickedSource.serialName: String
    get() = when (this) {
        Analytics.BoidClickedSource.LOBBY -> "lobby"
        Analytics.BoidClickedSource.CHAT_DM -> "chat_dm"
        Analytics.BoidClickedSource.CHAT_GROUP -> "chat_group"
    }
