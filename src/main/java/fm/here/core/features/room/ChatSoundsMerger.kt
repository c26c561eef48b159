/*
 * Joins the default and custom chat sound lists into one list, defaults first, and keeps any
 * duplicates.
 */
package fm.here.core.features.room

import fm.here.core.features.room.data.RoomChatSound

internal class ChatSoundsMerger : suspend (List<RoomChatSound>, List<RoomChatSound>) -> List<RoomChatSound> {
    override suspend fun invoke(defaults: List<RoomChatSound>, customSounds: List<RoomChatSound>): List<RoomChatSound> {
        return defaults + customSounds
    }
}
