/*
 * Serializable request body carrying one required, non-null room title.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalRoomTitleRequest(
  val title: String,
)
