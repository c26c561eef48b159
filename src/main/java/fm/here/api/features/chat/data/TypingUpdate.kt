/*
 * Carries one typing event, meaning a user's typing status in a chat, as a record that
 * kotlinx.serialization can encode and decode.
 */
package fm.here.api.features.chat.data

import fm.here.api.serializer.ChatIdSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The status field uses the key typingStatus, and both ids go through their own custom
 * serializers.
 */
@Serializable
data class TypingUpdate(
    @Serializable(with = ChatIdSerializer::class) val chatId: ChatId,
    @Serializable(with = UserIdSerializer::class) val userId: UserId,
    @SerialName("typingStatus") val status: TypingStatus,
)
