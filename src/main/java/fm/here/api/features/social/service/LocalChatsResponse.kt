/*
 * Serializable chat-list reply; hasMore falls back to false when the payload omits it.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalChatsResponse(
    val success: Boolean,
    val chats: List<LocalChatDto>,
    val hasMore: Boolean = false,
)
