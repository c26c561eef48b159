/*
 * Serializable whiteboard element holding an optional background colour, an optional image URL,
 * its drawn lines and a truncation flag, all defaulted.
 */
package fm.here.api.features.room.service

import fm.here.api.data.Color
import fm.here.api.serializer.ColorSerializer
import kotlinx.serialization.Serializable

@Serializable
data class LocalElementWhiteboard(
  @Serializable(ColorSerializer::class) val background: Color? = null,
  val imageUrl: String? = null,
  val lines: List<LocalWhiteboardLine> = emptyList(),
  val truncated: Boolean = false,
)
