/*
 * Summarizes one chat: last message, unread count and optional group details.
 */
package fm.here.api.features.social.service

data class LocalChatSummary(
  val id: String,
  val friend: LocalPerson?,
  val lastMessage: LocalChatMessage?,
  val unreadCount: Int,
  val updatedAtMs: Long?,
  val title: String? = null,
  val members: List<LocalPerson> = emptyList(),
  val memberCount: Int = 2,
  val groupId: String? = null,
  val role: String? = null,
  val backgroundUrl: String? = null
) {
  /**
   * Any chat without a friend is treated as a group.
   */
  val isGroup get() = friend == null
  val isOwner get() = role == "owner"
}
