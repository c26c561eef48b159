/*
 * Serializable room background: optional image URL and color (encoded through ColorSerializer),
 * scroll and tiling flags, and a width defaulting to 1000.0.
 */
package fm.here.api.features.room.service

import fm.here.api.data.Color
import fm.here.api.serializer.ColorSerializer
import kotlinx.serialization.Serializable

@Serializable
data class LocalRoomBackground(
    val url: String? = null,
    @Serializable(with = ColorSerializer::class) val color: Color? = null,
    val scroll: Boolean = false,
    val tiled: Boolean = false,
    val width: Double = 1000.0
)
