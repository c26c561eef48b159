/*
 * Carries one chat message as a kotlinx.serialization payload, nesting reaction, reply and style
 * objects that are serialized with it.
 */
package fm.here.api.features.social.service

import fm.here.api.features.room.service.LocalMessageStyle
import kotlinx.serialization.Serializable

/**
 * Only id is required; fields missing from the input decode to type "text", an empty reactions
 * list, or null.
 */
@Serializable
class LocalMessageDto(
    val id: String,
    val senderId: String? = null,
    val type: String = "text",
    val text: String? = null,
    val createdAtMs: Long? = null,
    val imageUrl: String? = null,
    val style: LocalMessageStyle? = null,
    val reactions: List<LocalReactionDto> = emptyList(),
    val editedAtMs: Long? = null,
    val reply: LocalChatReplyDto? = null,
)
