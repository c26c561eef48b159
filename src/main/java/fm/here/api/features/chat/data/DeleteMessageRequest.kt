/*
 * Serializable request carrying only a chat id, encoded through ChatIdSerializer.
 */
package fm.here.api.features.chat.data

import fm.here.api.serializer.ChatIdSerializer
import kotlinx.serialization.Serializable

@Serializable
data class DeleteMessageRequest(
    @Serializable(with = ChatIdSerializer::class)
    val chatId: ChatId,
)
