/*
 * Decodes a viewport rectangle and an offset pair from JSON, mapping the short wire keys
 * "offsets", "w" and "h" to readable property names.
 */
package fm.here.api.features.room.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both parts default to null, so a payload lacking either key still decodes.
 */
@Serializable
data class FindViewportResponse(
  val viewport: Viewport? = null,
  @SerialName("offsets")
  val offset: Offset? = null
) {
  @Serializable
  data class Viewport(
    val x: Float,
    val y: Float,
    @SerialName("w")
    val width: Float,
    @SerialName("h")
    val height: Float
  )

  @Serializable
  data class Offset(
    val offsetX: Float,
    val offsetY: Float
  )
}
