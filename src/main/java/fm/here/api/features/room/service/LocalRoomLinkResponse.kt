/*
 * Serializable link reply; title and isMember default to null and false when absent.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRoomLinkResponse(
    val success: Boolean,
    val roomId: String,
    val title: String? = null,
    val isMember: Boolean = false,
)
