package fm.here.core.features.chat

import fm.here.api.features.chat.data.ChatListResponse
import fm.here.api.features.chat.data.ChatUpdate
import fm.here.api.features.chat.data.SendMessageResponse
import fm.here.api.features.groups.data.GroupUpdate
import fm.here.core.data.Reaction
import fm.here.core.data.toCore
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatPage
import fm.here.core.features.chat.data.MessageId
import fm.here.core.features.chat.data.MessageUpdate
import fm.here.core.features.chat.data.toCore
import fm.here.core.features.groups.data.toCoreChat

import kotlinx.datetime.Instant

fun ChatsDatabase.updateReactions(chatId: ChatId, messageId: MessageId, reactions: List<Reaction>) {
    get(chatId)?.update(messageId, MessageUpdate(reactions = reactions))
}

fun ChatsDatabase.onNewSummaries(response: ChatListResponse) {
    ensureInitialized()

    // The response is taken as the full chat list, so any stored chat missing from it is dropped
    // before the summaries are applied.
    keepOnly(response.chats.map { it.id.toCore() }.toImmutableSet())
    for (chatSummary in response.chats) {
        // Only the first entry of the summary's messages is passed on as its message; null when
        // the list is absent or empty.
        val coreSummary = chatSummary.toCore(userId)
        get(coreSummary).updateSummary(
            coreSummary,
            chatSummary.messages?.firstOrNull()?.toCore()
        )
    }
}

/**
 * The read time comes from the local clock, unlike sends and socket updates.
 */
fun ChatsDatabase.markRead(chatId: ChatId, messageId: MessageId, unreadCount: Int) {
    get(chatId)?.updateRead(clock.now(), messageId, unreadCount)
}

fun ChatsDatabase.onNewChatPage(before: Instant?, page: ChatPage) {
    get(page.summary.id)?.apply {
        updateSummary(page.summary, null)

        // A null cursor means the newest page was fetched, so it goes through onNewFirstPage;
        // older pages are appended after what is stored.
        if (before == null) {
            onNewFirstPage(page.messages)
        } else {
            appendMessages(page.messages)
        }
    }
}

fun ChatsDatabase.onMessageSent(response: SendMessageResponse) {
    get(response.chat.id.toCore())?.apply {
        response.message.toCore().let {
            // Our own sent message counts as read, so the unread count is 0 and the server's
            // updatedAt is used as the read time, not the local clock.
            updateRead(response.chat.updatedAt, it.id, 0)
            prependMessage(it)
        }
    }
}

fun ChatsDatabase.delete(chatId: ChatId, messageId: MessageId) {
    get(chatId)?.delete(messageId)
}

fun ChatsDatabase.onSocketUpdate(update: ChatUpdate) {
    when (update) {
        is ChatUpdate.Delete -> get(update.chatId.toCore())?.delete(update.messageId.toCore(), update.unreadCount)
        is ChatUpdate.NewMessage -> get(update.chat.id.toCore())?.apply {
            // lastReadMessage may be null.
            updateRead(update.chat.updatedAt, update.lastReadMessage?.toCore(), update.unreadCount)
            prependMessage(update.message.toCore())
        }
        is ChatUpdate.Update -> get(update.chatId.toCore())?.update(update.messageId.toCore(), update.update.toCore())
        is ChatUpdate.Unknown -> Unit
    }
}

fun ChatsDatabase.onSocketUpdate(update: GroupUpdate) {
    when (update) {
        is GroupUpdate.GroupAdded -> {
            get(update.summary.toCoreChat(currentUserId = userId))
        }
        is GroupUpdate.GroupDeleted -> {
            delete(update.groupId.toCore())
        }
        is GroupUpdate.GroupSortUpdate -> {
            resortBy(update.groupIds.map { it.toCore() })
        }
        is GroupUpdate.MemberRemoved -> {
            // When we ourselves are removed, the whole chat is deleted.
            if (userId == update.userId) {
                delete(update.groupId.toCore())
            } else {
                get(update.groupId.toCore())?.removeMember(update.userId)
            }
        }
        is GroupUpdate.MembersAdded -> {
            get(update.groupId.toCore())?.addMembers(update.members.map { it.id })
        }
        is GroupUpdate.SettingsChanged -> {
            get(update.groupId.toCore())?.let { group ->
                update.name?.let { group.setGroupName(it) }
                // Only the settings present in the update are applied.
                update.background?.toCore()?.let { group.setBackground(it) }
                update.theme?.toCore()?.let { group.setTheme(it) }
            }
        }
        is GroupUpdate.Unknown -> Unit
    }
}
