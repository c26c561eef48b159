/*
 * Serializable reply saying whether local room entry is allowed, with optional reason.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRoomEntryResponse(
    val success: Boolean,
    val isAllowed: Boolean,
    val reason: String? = null,
)
