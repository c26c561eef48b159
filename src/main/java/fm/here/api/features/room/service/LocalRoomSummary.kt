/*
 * Serializable room record holding an id, an optional title, a manage flag, a raw JSON background
 * and a color encoded through ColorSerializer.
 */
package fm.here.api.features.room.service

import fm.here.api.data.Color
import fm.here.api.serializer.ColorSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonElement

@Serializable
data class LocalRoomSummary(
  val id: String,
  val title: String? = null,
  val canManage: Boolean = false,
  val background: JsonElement? = null,
  @Serializable(with = ColorSerializer::class)
  val backgroundColor: Color? = null,
  @Transient
  val backgroundUrl: String? = null,
)
