/*
 * Serializable chat font settings in which every field is optional and defaults to null.
 */
package fm.here.api.features.chat.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatFonts(
    val section: String? = null,
    val system: String? = null,
    val title: String? = null
)
