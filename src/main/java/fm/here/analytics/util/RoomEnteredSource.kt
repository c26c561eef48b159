/*
 * Maps how a room was entered to its analytics label. The strings mix spaced lowercase words with
 * camelCase.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.RoomEnteredSource.serialName: String
    get() = when (this) {
        Analytics.RoomEnteredSource.CALL_IN_CHAT -> "call in chat"
        Analytics.RoomEnteredSource.CALL_IN_PROFILE -> "call in profile"
        Analytics.RoomEnteredSource.CALL_NOTIFICATION -> "call notification"
        Analytics.RoomEnteredSource.CREATION -> "creation"
        // Several labels differ from the entry names: DEEPLINK gives "externalLink", GROUP gives
        // "hub" and LOBBY_ROOMS gives "roomList".
        Analytics.RoomEnteredSource.DEEPLINK -> "externalLink"
        Analytics.RoomEnteredSource.GROUP -> "hub"
        Analytics.RoomEnteredSource.LOBBY_GROUPS -> "groupLobby"
        Analytics.RoomEnteredSource.LOBBY_ROOMS -> "roomList"
    }
