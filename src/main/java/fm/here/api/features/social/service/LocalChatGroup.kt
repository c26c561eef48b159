package fm.here.api.features.social.service

/** Summary of a chat group. */
data class LocalChatGroup(
    val groupId: String,
    val title: String?,
    val memberCount: Int,
    val role: String?
)
