package fm.here.api.features.social.service

/** A page of chat history plus the chat's members. */
data class LocalChatPage(
    val chatId: String,
    val messages: List<LocalChatMessage>,
    val hasMore: Boolean,
    val members: List<LocalPerson> = emptyList(),
    val group: LocalChatGroup? = null,
    val backgroundUrl: String? = null,
)
