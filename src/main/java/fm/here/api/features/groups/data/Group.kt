package fm.here.api.features.groups.data

import fm.here.api.data.GroupId
import fm.here.api.data.ImageData
import fm.here.api.features.chat.data.ChatTheme
import fm.here.api.serializer.GroupIdSerializer
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * A group with its chat and members; id, chat and the ISO-8601 timestamps are required.
 */
@Serializable
data class Group(
    @Serializable(with = GroupIdSerializer::class) val id: GroupId,
    val name: String? = null,
    val chat: GroupChatSummary,
    @Serializable(with = InstantIso8601Serializer::class) val createdAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class) val updatedAt: Instant,
    val members: List<GroupMember> = emptyList(),
    val background: ImageData? = null,
    val unreadCount: Int = 0,
    val theme: ChatTheme? = null,
    val isNotificationsOn: Boolean = true,
)
