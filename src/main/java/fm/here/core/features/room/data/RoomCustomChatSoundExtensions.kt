/*
 * Converts room custom chat sounds between the core and API models, field by field, with soundUrl
 * passed through its own nullable conversion in each direction. The map overloads apply the same
 * conversion to both keys and values, and toRoomChatSounds flattens a map into the core
 * RoomChatSound list.
 */
package fm.here.core.features.room.data

import fm.here.core.data.toApi
import fm.here.core.data.toCore

fun RoomCustomChatSound.toApi(): fm.here.api.features.room.data.RoomCustomChatSound {
    return fm.here.api.features.room.data.RoomCustomChatSound(
        createdAt = createdAt,
        soundUrl = soundUrl?.toApi(),
        trigger = trigger,
        uploaderId = uploaderId
    )
}

fun fm.here.api.features.room.data.RoomCustomChatSound.toCore(): RoomCustomChatSound {
    return RoomCustomChatSound(
        createdAt = createdAt,
        soundUrl = soundUrl?.toCore(),
        trigger = trigger,
        uploaderId = uploaderId
    )
}

/**
 * Keys are converted before values; if two keys convert to equal API keys, mapKeys keeps only the
 * later entry.
 */
fun Map<ChatSoundId, RoomCustomChatSound>.toApi(): Map<fm.here.api.data.ChatSoundId, fm.here.api.features.room.data.RoomCustomChatSound> {
    return mapKeys { it.key.toApi() }.mapValues { it.value.toApi() }
}

fun Map<fm.here.api.data.ChatSoundId, fm.here.api.features.room.data.RoomCustomChatSound>.toCore(): Map<ChatSoundId, RoomCustomChatSound> {
    return mapKeys { it.key.toCore() }.mapValues { it.value.toCore() }
}

/**
 * Entries whose trigger is null are dropped, so an empty map or one with no triggers yields an
 * empty list; order follows the map's iteration order.
 */
fun Map<ChatSoundId, RoomCustomChatSound>.toRoomChatSounds(): List<RoomChatSound> {
    return mapNotNull { (chatSoundId, roomCustomChatSound) ->
        roomCustomChatSound.trigger?.let { trigger ->
            RoomChatSound(
                id = chatSoundId,
                trigger = trigger,
                soundUrl = roomCustomChatSound.soundUrl
            )
        }
    }
}
