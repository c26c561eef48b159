/*
 * Serializable edit result holding a success flag, the chat and message ids, and the edited
 * message.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalEditMessageResponse(
    val success: Boolean,
    val chatId: String,
    val messageId: String,
    val message: LocalEditedMessageDto,
)
