/*
 * Chat reply record with nullable sender and text, not deleted by default.
 */
package fm.here.api.features.social.service

data class LocalChatReply(
  val id: String,
  val senderId: String?,
  val type: String,
  val text: String?,
  val deleted: Boolean = false
)
