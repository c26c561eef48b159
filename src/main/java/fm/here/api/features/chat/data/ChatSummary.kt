/*
 * Describes one chat as kotlinx.serialization reads or writes it: id, title, timestamps, members,
 * an optional message list, read state, owning group and display settings.
 */
package fm.here.api.features.chat.data

import fm.here.api.data.GroupId
import fm.here.api.data.ImageData
import fm.here.api.data.UserSummary
import fm.here.api.serializer.ChatIdSerializer
import fm.here.api.serializer.GroupIdSerializer
import fm.here.api.serializer.MessageIdSerializer
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys chatId and lastReadMessageId fill id and lastReadMessage, and timestamps travel as
 * ISO-8601 strings. When members, messages, groupName, theme or isNotificationsOn is absent, the
 * default applies, so a payload without members gives an empty list and notifications count as on.
 */
@Serializable
data class ChatSummary(
    @SerialName("chatId")
    @Serializable(with = ChatIdSerializer::class)
    val id: ChatId,
    val title: String?,
    @Serializable(InstantIso8601Serializer::class) val createdAt: Instant,
    @Serializable(InstantIso8601Serializer::class) val updatedAt: Instant,
    val members: List<UserSummary> = emptyList(),
    val messages: List<@Serializable(ChatMessage.Serializer::class) ChatMessage>? = null,
    val background: ImageData?,
    @SerialName("lastReadMessageId")
    @Serializable(with = MessageIdSerializer::class)
    val lastReadMessage: MessageId?,
    val unreadCount: Int?,
    @Serializable(with = GroupIdSerializer::class) val groupId: GroupId,
    val groupName: String? = null,
    val isDm: Boolean,
    val theme: ChatTheme? = null,
    val isNotificationsOn: Boolean = true,
)
