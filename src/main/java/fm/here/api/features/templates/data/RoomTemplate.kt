/*
 * Defines the serializable shape of a room template, mapping the JSON keys "id" and "board" to
 * differently named properties and decoding the image and board through custom serializers.
 */
package fm.here.api.features.templates.data

import fm.here.api.data.BoardId
import fm.here.api.data.Url
import fm.here.api.serializer.BoardIdSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default value, so with default Json settings every key must be present, though
 * image, categories and keywords may be null.
 */
@Serializable
data class RoomTemplate(
    @SerialName("id")
    val templateId: String,
    val name: String,
    val description: String,
    @Serializable(with = UrlSerializer::class)
    val image: Url?,
    @Serializable(with = BoardIdSerializer::class)
    @SerialName("board")
    val roomId: BoardId,
    val categories: List<String>?,
    val keywords: List<String>?,
)
