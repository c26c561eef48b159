/*
 * Serializable category record; id is marked @Transient, so serialization skips it and decoding
 * leaves its default.
 */
package fm.here.api.features.templates.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class RoomTemplateCategory(

    @Transient
    val id: String = "",

    val name: String?,

    val names: Map<String, String>,

    val order: Int?,

    val priority: Int?,

)
