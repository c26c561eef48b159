/*
 * Holds the serialized result of a sent message: a chat summary, a member list and the message.
 */
package fm.here.api.features.chat.data

import fm.here.api.data.UserSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key members fills otherMembers, and message is decoded with ChatMessage.Serializer.
 */
@Serializable
data class SendMessageResponse(
    val chat: SentMessageChatSummary,
    @SerialName("members")
    val otherMembers: List<UserSummary>,
    @Serializable(with = ChatMessage.Serializer::class)
    val message: ChatMessage,
)
