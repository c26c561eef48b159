/*
 * Serializable whiteboard stroke whose color is converted through ColorSerializer.
 */
package fm.here.api.features.room.service

import fm.here.api.data.Color
import fm.here.api.serializer.ColorSerializer
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode as null color, no erasing and an empty point
 * list.
 */
@Serializable
data class LocalWhiteboardLine(
        @Serializable(with = ColorSerializer::class)
        val color: Color? = null,
        val erase: Boolean = false,
        val points: List<Float> = listOf()
)
