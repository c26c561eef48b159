/*
 * Serializable room activity record keyed by id; absent present ids decode as an empty list and an
 * absent call count decodes as zero.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
data class LocalRoomActivity(
    val id: String,
    val presentIds: List<String> = emptyList(),
    val callCount: Int = 0
)
