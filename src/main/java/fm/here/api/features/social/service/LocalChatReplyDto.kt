package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

// MARK: — DTOs

@Serializable
class LocalChatReplyDto(
  val id: String,
  val senderId: String? = null,
  val type: String = "unknown",
  val text: String? = null,
  val deleted: Boolean = false
)
