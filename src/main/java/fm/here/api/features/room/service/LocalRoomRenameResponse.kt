/*
 * Serializable rename result that echoes the room id and title alongside success.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRoomRenameResponse(
    val success: Boolean,
    val roomId: String,
    val title: String,
)
