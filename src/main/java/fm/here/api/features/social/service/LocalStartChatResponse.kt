/*
 * Serializable result with a required success flag; id and chatId become null when absent from
 * input.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalStartChatResponse(
    val success: Boolean,
    val id: String? = null,
    val chatId: String? = null,
)
