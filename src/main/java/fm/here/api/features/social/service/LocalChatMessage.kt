package fm.here.api.features.social.service

import fm.here.api.features.room.service.LocalMessageStyle

/** One chat message. */
data class LocalChatMessage(
    val id: String,
    val senderId: String?,
    val type: String,
    val text: String?,
    val createdAtMs: Long?,
    val imageUrl: String? = null,
    val style: LocalMessageStyle? = null,
    val reactions: List<LocalChatReaction> = emptyList(),
    val editedAtMs: Long? = null,
    val reply: LocalChatReply? = null,
)
