/*
 * Holds every known chat as a ChatDatabase entry in a single StateFlow list, whose order is the
 * display order. The extension functions apply REST responses and socket updates to it. Each
 * lookup scans the list by chat id or group id. Updates aimed at a chat that isn't in the list are
 * silently dropped. The list is null until it is first initialized.
 */
package fm.here.core.features.chat

import fm.here.api.features.chat.data.ChatListResponse
import fm.here.api.features.chat.data.ChatUpdate
import fm.here.api.features.chat.data.SendMessageResponse
import fm.here.api.features.groups.data.GroupUpdate
import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.data.Reaction
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toCore
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatPage
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.MessageId
import fm.here.core.features.chat.data.MessageUpdate
import fm.here.core.features.chat.data.toCore
import fm.here.core.features.groups.data.toCoreChat
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class ChatsDatabase(
    val clock: Clock,
    val userId: UserId,
) {
    /**
     * Null means the chats were never loaded; an empty list means they were loaded and there are
     * none, and observers can tell the two apart.
     */
    private val mChats = MutableStateFlow<PersistentList<ChatDatabase>?>(null)
    val chats: StateFlow<PersistentList<ChatDatabase>?> get() = mChats
    fun get(chat: ChatSummary): ChatDatabase {
        // Get-or-create: a missing chat is inserted at index 0 with this summary, while an
        // existing one gets its summary updated in place. The lambda never returns null, so `!!`
        // holds, and `single` then picks the entry for this id.
        return mChats.updateAndGet { all ->
            val safe = all ?: emptyImmutableList()
            val existing = safe.find { it.chatId == chat.id }
            if (existing == null) {
                safe.add(
                    0,
                    ChatDatabase(
                        chatId = chat.id,
                        groupId = chat.groupId,
                        initialSummary = chat,
                    ),
                )
            } else {
                existing.updateSummary(chat, null)
                safe
            }
        }!!.single { it.chatId == chat.id }
    }

    fun get(chatId: ChatId) =
        mChats.value?.find { it.chatId == chatId }

    fun get(groupId: GroupId) =
        mChats.value?.find { it.groupId == groupId }

    fun keepOnly(ids: PersistentSet<ChatId>) {
        // A null list stays null here, which is why onNewSummaries calls ensureInitialized first.
        mChats.value = mChats.value?.filter { ids.contains(it.chatId) }?.toImmutableList()
    }

    fun ensureInitialized() {
        mChats.value = mChats.value ?: emptyImmutableList()
    }

    /**
     * Reorders by group id: ids listed in `ids` come first in that order, and the rest keep their
     * old order at the end. Example: chats for groups A, B, C with ids [C, A] gives C, A, B; ids
     * with no chat are skipped.
     */
    fun resortBy(ids: List<GroupId>) {
        mChats.update { all ->
            all?.associateBy { it.groupId }?.toMutableMap()?.let { asMap ->
                val sorted = ArrayList<ChatDatabase>()
                ids.forEach { asMap.remove(it)?.let { sorted.add(it) } }
                (sorted + asMap.values).toImmutableList()
            }
        }
    }

    fun delete(chatId: ChatId) {
        mChats.update { all -> all?.filter { it.chatId != chatId }?.toImmutableList() }
    }

    fun delete(groupId: GroupId) {
        mChats.update { all -> all?.filter { it.groupId != groupId }?.toImmutableList() }
    }
}

fun ChatsDatabase.updateReactions(chatId: ChatId, messageId: MessageId, reactions: List<Reaction>) {
    get(chatId)?.update(messageId, MessageUpdate(reactions = reactions))
}

fun ChatsDatabase.onNewSummaries(response: ChatListResponse) {
    // Initializes first so keepOnly below acts on a list instead of keeping null.
    ensureInitialized()

    // Drops every stored chat that the response no longer lists.
    keepOnly(response.chats.map { it.id.toCore() }.toImmutableSet())
    // New chats are each inserted at the front, so they end up reversed: an empty database given
    // [X, Y] becomes [Y, X]. Existing chats keep their positions.
    for (chatSummary in response.chats) {
        val coreSummary = chatSummary.toCore(userId)
        get(coreSummary).updateSummary(
            coreSummary,
            chatSummary.messages?.firstOrNull()?.toCore()
        )
    }
}

fun ChatsDatabase.markRead(chatId: ChatId, messageId: MessageId, unreadCount: Int) {
    get(chatId)?.updateRead(clock.now(), messageId, unreadCount)
}

/**
 * Refreshes the chat's summary, then a null `before` (the newest page) goes to onNewFirstPage,
 * while a page of older messages is appended.
 */
fun ChatsDatabase.onNewChatPage(before: Instant?, page: ChatPage) {
    get(page.summary.id)?.apply {
        updateSummary(page.summary, null)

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
            // The sender's own message counts as read, with zero unread, stamped with the chat's
            // server update time.
            updateRead(response.chat.updatedAt, it.id, 0)
            prependMessage(it)
        }
    }
}

fun ChatsDatabase.delete(chatId: ChatId, messageId: MessageId) {
    get(chatId)?.delete(messageId)
}

fun ChatsDatabase.onSocketUpdate(update: ChatUpdate) {
    // Socket events for chats not in the list are ignored because `get` returns null.
    when (update) {
        is ChatUpdate.Delete -> get(update.chatId.toCore())?.delete(update.messageId.toCore(), update.unreadCount)
        is ChatUpdate.NewMessage -> get(update.chat.id.toCore())?.apply {
            // The last-read message may be null here, and it is passed through as it is.
            updateRead(update.chat.updatedAt, update.lastReadMessage?.toCore(), update.unreadCount)
            prependMessage(update.message.toCore())
        }
        is ChatUpdate.Update -> get(update.chatId.toCore())?.update(update.messageId.toCore(), update.update.toCore())
        is ChatUpdate.Unknown -> Unit
    }
}

fun ChatsDatabase.onSocketUpdate(update: GroupUpdate) {
    // GroupAdded reuses get-or-create, so an already known group only gets its summary refreshed.
    when (update) {
        is GroupUpdate.GroupAdded -> {
            get(update.group.toCoreChat(userId = userId))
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
                // Removal of the current user deletes the whole chat, matched by group id.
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
                // Background and theme are applied only when present and when their conversion
                // yields a non-null value.
                update.background?.toCore()?.let { group.setBackground(it) }
                update.theme?.toCore()?.let { group.setTheme(it) }
            }
        }
        is GroupUpdate.Unknown -> Unit
    }
}
