/*
 * Declares the fixed set of notification channels. Each pairs an id string and a display-name
 * resource with its importance, bubble, vibration and badge settings.
 */
package fm.here.core.notification

import fm.here.core.R

public enum class NotificationChannels(
    public val id: String,
    public val nameResId: Int,
    public val importance: Int,
    public val allowBubbles: Boolean,
    public val enableVibration: Boolean,
    public val showBadge: Boolean,
) {
    /**
     * FRIENDS, FRIEND_CHAT and ROOM_CALL are the only channels with importance 4 and all three
     * flags on.
     */
    FRIENDS("fm.here.notification.FRIENDS", R.string.notification_channel_friends, 4, true, true, true),
    FRIEND_CHAT("fm.here.notification.FRIEND_CHAT", R.string.notification_channel_friend_chat, 4, true, true, true),
    ROOM_CALL("fm.here.notification.ROOM_CALL", R.string.notification_channel_room_call, 4, true, true, true),
    /**
     * ROOM_CHAT keeps bubbles, vibration and badges but drops to importance 3.
     */
    ROOM_CHAT("fm.here.notification.ROOM_CHAT", R.string.notification_channel_room_chat, 3, true, true, true),
    /**
     * ROOM_MEMBERS, ROOM_PRESENCE and UNKNOWN share identical settings: importance 3 with bubbles,
     * vibration and badges all off.
     */
    ROOM_MEMBERS("fm.here.notification.ROOM_MEMBERS", R.string.notification_channel_room_members, 3, false, false, false),
    ROOM_PRESENCE("fm.here.notification.ROOM_PRESENCE", R.string.notification_channel_room_presence, 3, false, false, false),
    UNKNOWN("fm.here.notification.UNKNOWN", R.string.notification_channel_unknown, 3, false, false, false),
}
