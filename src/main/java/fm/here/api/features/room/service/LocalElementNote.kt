/*
 * Serializable pair of optional background and text colors, both converted through
 * ColorSerializer; either may be omitted and then stays null.
 */
package fm.here.api.features.room.service

import fm.here.api.data.Color
import fm.here.api.serializer.ColorSerializer
import kotlinx.serialization.Serializable

@Serializable
data class LocalElementNote(
    @Serializable(with = ColorSerializer::class)
    val background: Color? = null,
    @Serializable(with = ColorSerializer::class)
    val color: Color? = null
)
