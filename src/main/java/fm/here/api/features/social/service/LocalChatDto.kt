package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

/**
 * Every field but id has a default, so a payload carrying only id decodes as kind "dm", with no
 * friend, no message and zero unread.
 */
@Serializable
class LocalChatDto(
    val id: String,
    val kind: String = "dm",
    val friend: LocalPersonDto? = null,
    val lastMessage: LocalMessageDto? = null,
    val unreadCount: Int = 0,
    /** Last-activity time in unix milliseconds, or null when unknown. */
    val updatedAtMs: Long? = null,
    /** Group fields: title, member roster + count, viewer's role, and the
     *  backend group id. */
    val title: String? = null,
    val members: List<LocalPersonDto> = emptyList(),
    val memberCount: Int = 0,
    val groupId: String? = null,
    val role: String? = null,
    /** Group background URL, or null when none is set. */
    val backgroundUrl: String? = null
)
