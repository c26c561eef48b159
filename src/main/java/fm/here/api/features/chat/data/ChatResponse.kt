/*
 * Holds one chat as exchanged in serialized form via kotlinx.serialization, bundling its group,
 * members, messages and read state.
 */
package fm.here.api.features.chat.data

import fm.here.api.data.GroupId
import fm.here.api.data.ImageData
import fm.here.api.data.UserSummary
import fm.here.api.serializer.ChatIdSerializer
import fm.here.api.serializer.GroupIdSerializer
import fm.here.api.serializer.MessageIdSerializer
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys "chatId" and "lastReadMessageId" map to id and lastReadMessage. Only groupName, theme
 * and isNotificationsOn have defaults, so with default Json settings every other key must be
 * present, even when its value is null.
 */
@Serializable
data class ChatResponse(
    @SerialName("chatId")
    @Serializable(with = ChatIdSerializer::class)
    val id: ChatId,
    val title: String?,
    val background: ImageData?,
    val createdAt: Instant,
    val updatedAt: Instant,
    @Serializable(GroupIdSerializer::class) val groupId: GroupId,
    val groupName: String? = null,
    val theme: ChatTheme? = null,
    val isDm: Boolean,
    val isNotificationsOn: Boolean = true,
    val members: List<UserSummary>,
    val messages: List<ChatMessage>,
    val unreadCount: Int?,
    @SerialName("lastReadMessageId")
    @Serializable(with = MessageIdSerializer::class)
    val lastReadMessage: MessageId?
)
