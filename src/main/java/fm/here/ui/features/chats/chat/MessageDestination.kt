/*
 * Models where a message goes: a direct chat known only by its ChatId, or a group chat that also
 * carries a GroupId.
 */
package fm.here.ui.features.chats.chat

import fm.here.core.data.GroupId
import fm.here.core.features.chat.data.ChatId

sealed interface MessageDestination {
    val chatId: ChatId

    data class DmChat(override val chatId: ChatId) : MessageDestination

    data class GroupChat(
        override val chatId: ChatId,
        val groupId: GroupId
    ) : MessageDestination
}
