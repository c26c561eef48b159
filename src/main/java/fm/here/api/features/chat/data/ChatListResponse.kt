/*
 * Holds decoded chat summaries; an absent chats field decodes to an empty list.
 */
package fm.here.api.features.chat.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatListResponse(
    val chats: List<ChatSummary> = emptyList()
)
