/*
 * Serializable chat theme whose three fields default to null, so each may be left out.
 */
package fm.here.api.features.chat.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatTheme(
    val primaryFont: String? = null,
    val skin: ChatSkin? = null,
    val id: String? = null,
)
