package fm.here.api.features.social.service

/** One reaction on a chat message. */
data class LocalChatReaction(
    val creatorId: String,
    val creatorName: String?,
    val emoji: String? = null,
    val customReaction: String? = null,
    val imageUrl: String? = null,
    val position: LocalReactionPosition? = null,
)
