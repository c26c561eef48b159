/*
 * Defines the navigation destinations for opening a chat by chat, user or group id, all reporting
 * the same analytics title.
 */
package fm.here.ui.features.chats.chat

import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.features.chat.data.ChatId
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

sealed class ChatScreen() : Destination() {
    override val analyticsTitle: String get() = "ChatScreen"
    /**
     * Declared in the sealed parent's body rather than a primary constructor, so the data-class
     * equality and the parcelized form of each subclass leave this flag out.
     */
    var showEditGroupNameSheet = false

    @Parcelize
    data class ByChatId(
        val chatId: ChatId,
    ) : ChatScreen()

    @Parcelize
    data class ByUserId(
        val userId: UserId,
    ) : ChatScreen()

    @Parcelize
    data class ByGroupId(
        val groupId: GroupId,
    ) : ChatScreen()
}
