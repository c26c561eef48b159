/*
 * Serializable page of hits with its page number, each hit wrapping one RoomTemplate under a
 * document field.
 */
package fm.here.api.features.templates.data

import kotlinx.serialization.Serializable

@Serializable
data class RoomTemplatePageResponse(
    val hits: List<Hit>,
    val page: Int
) {
    @Serializable
    data class Hit(
        val document: RoomTemplate
    )
}
