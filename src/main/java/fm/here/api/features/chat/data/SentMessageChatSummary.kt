/*
 * Describes a chat as a kotlinx.serialization data class, with custom serializers for the chat and
 * group identifiers.
 */
package fm.here.api.features.chat.data

import fm.here.api.data.GroupId
import fm.here.api.data.ImageData
import fm.here.api.serializer.ChatIdSerializer
import fm.here.api.serializer.GroupIdSerializer
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs chatId, createdAt and updatedAt; the other properties default to null, so the
 * input may leave them out.
 */
@Serializable
data class SentMessageChatSummary(
    @SerialName("chatId")
    @Serializable(with = ChatIdSerializer::class) val id: ChatId,
    val title: String? = null,
    val createdAt: Instant,
    val updatedAt: Instant,
    val background: ImageData? = null,
    @Serializable(with = GroupIdSerializer::class) val groupId: GroupId? = null,
    val groupName: String? = null
)
