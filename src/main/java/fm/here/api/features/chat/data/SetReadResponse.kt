/*
 * Reply holding the last read message ID, encoded by its own serializer, plus an unread count.
 */
package fm.here.api.features.chat.data

import fm.here.api.serializer.MessageIdSerializer
import kotlinx.serialization.Serializable

@Serializable
data class SetReadResponse(
    @Serializable(MessageIdSerializer::class)
    val lastReadMessageId: MessageId,
    val unreadCount: Int,
)
