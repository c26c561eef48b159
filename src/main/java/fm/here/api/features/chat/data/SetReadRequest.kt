/*
 * Request body naming a chat and the last message read in it; both IDs are encoded through their
 * own custom serializers.
 */
package fm.here.api.features.chat.data

import fm.here.api.serializer.ChatIdSerializer
import fm.here.api.serializer.MessageIdSerializer
import kotlinx.serialization.Serializable

@Serializable
data class SetReadRequest(
    @Serializable(ChatIdSerializer::class)
    val chatId: ChatId,
    @Serializable(MessageIdSerializer::class)
    val lastReadMessageId: MessageId,
)
