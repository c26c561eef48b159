/*
 * Maps chat sounds between API and core models field by field. The trigger string passes through
 * unchanged, and a null soundUrl stays null instead of being converted.
 */
package fm.here.core.features.room.data

import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.api.features.room.data.RoomChatSound as ApiRoomChatSound

public fun ApiRoomChatSound.toCore(): RoomChatSound = RoomChatSound(
    id = id.toCore(),
    trigger = trigger,
    soundUrl = soundUrl?.toCore(),
)

public fun List<ApiRoomChatSound>.toCore(): List<RoomChatSound> = map(ApiRoomChatSound::toCore)

public fun RoomChatSound.toApi(): ApiRoomChatSound = ApiRoomChatSound(
    id = id.toApi(),
    trigger = trigger,
    soundUrl = soundUrl?.toApi(),
)
