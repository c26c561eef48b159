/*
 * Keeps one chat's in-memory state as two observable flows: a summary and a message list that is
 * ordered newest first, as the first-page merge and prepending show. Every mutator first checks
 * that it runs on the main thread. It then replaces the flow value with a new persistent list or a
 * copied summary, so collectors get each change as a whole value. updateSummary seeds the list
 * only while it is empty. onNewFirstPage merges a freshly loaded first page into what is held, and
 * the other methods edit single messages or summary fields.
 */
package fm.here.core.features.chat

import fm.here.base.data.UserId
import fm.here.base.util.checkMainThread
import fm.here.core.data.GroupId
import fm.here.core.data.ImageData
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.immutableListOf
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.ChatTheme
import fm.here.core.features.chat.data.MessageId
import fm.here.core.features.chat.data.MessageUpdate
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.Instant

class ChatDatabase(
    val chatId: ChatId,
    val groupId: GroupId,
    initialSummary: ChatSummary
) {

    /**
     * The backing flows are private, so outside code can only change state through the methods
     * below.
     */
    private val mSummary = MutableStateFlow(initialSummary)
    val summary: StateFlow<ChatSummary> = mSummary

    private val mMessages = MutableStateFlow<PersistentList<ChatMessage>>(emptyImmutableList())
    val messages: StateFlow<PersistentList<ChatMessage>> = mMessages

    fun updateSummary(
        summary: ChatSummary,
        latestMessage: ChatMessage?
    ) {
        checkMainThread()

        mSummary.value = summary

        // Seeding happens only when nothing is loaded yet, so a summary refresh never overwrites
        // loaded messages.
        if (mMessages.value.isEmpty() && latestMessage != null) {
            mMessages.value = immutableListOf(latestMessage)
        }
    }

    fun onNewFirstPage(messages: List<ChatMessage>) {
        checkMainThread()

        val old = mMessages.value
        val newMessageIds = messages.map { it.id }.toSet()
        // This is the index of the first held message whose id is also in the page; -1 means there
        // is no overlap.
        val existingIndex = old.indexOfFirst {
            newMessageIds.contains(it.id)
        }

        mMessages.value = if (existingIndex == -1) {
            // No overlap: keep only already known messages newer than the page, followed by the page
            val newestTimestamp: Instant? = messages.maxOfOrNull {
                it.createdAt
            }
            // An empty page gives null here, and the list becomes empty.
            if (newestTimestamp != null) {
                // Held messages older than the page's newest are dropped. For example, with held
                // X(t=10) and Y(t=3) and a page whose newest is t=5, the result is X followed by
                // the page.
                val fromSocket = old.filter {
                    it.createdAt > newestTimestamp
                }
                fromSocket.toImmutableList().addAll(messages)
            } else {
                messages.toImmutableList()
            }
        } else {
            // Overlap: keep messages before the first match, then the page replacing duplicates in the rest
            val newer = old
                .subList(0, existingIndex)
                .toImmutableList()
            // Example: held [D, C, B] and page [C', B', A] give existingIndex 1, newer [D], and a
            // rest that empties once C and B are removed. The result is [D, C', B', A].
            val merged = old
                .subList(existingIndex, old.size)
                .toMutableList()
                .apply {
                    // Held messages after the match that are not in the page stay behind the page.
                    removeAll {
                        newMessageIds.contains(it.id)
                    }
                    addAll(0, messages)
                }
            newer.addAll(merged)
        }
    }

    fun appendMessages(messages: List<ChatMessage>) {
        checkMainThread()

        // Held copies of the incoming ids are removed first, so a message that is sent again moves
        // to the tail with its new content and ids stay unique.
        val messages = mMessages.value.builder().apply {
            val newMessageIds = messages.map { it.id }.toSet()
            this.removeAll {
                newMessageIds.contains(it.id)
            }
            addAll(messages)
        }.build()
        mMessages.value = messages
    }

    fun prependMessage(message: ChatMessage) {
        checkMainThread()

        // Any entry with the same id is removed before the message goes to the front.
        val messages = mMessages.value.builder().apply {
            this.removeAll {
                it.id == message.id
            }
            this.add(0, message)
        }.build()
        mMessages.value = messages
    }

    fun delete(messageId: MessageId) {
        checkMainThread()

        // An unknown id leaves the contents unchanged.
        val messages = mMessages.value.removeAll {
            it.id == messageId
        }
        mMessages.value = messages
    }

    fun delete(
        messageId: MessageId,
        unreadCount: Int
    ) {
        checkMainThread()

        val messages = mMessages.value.removeAll {
            it.id == messageId
        }
        mMessages.value = messages
        // The unread count is set to the given value, not decremented.
        mSummary.value = mSummary.value.copy(unreadCount = unreadCount)
    }

    internal fun update(
        messageId: MessageId,
        update: MessageUpdate
    ) {
        checkMainThread()

        val messageIndex = mMessages.value.indexOfFirst {
            it.id == messageId
        }
        // Unknown ids are ignored. Otherwise update.update gets the current message, and its
        // result replaces it at the same index.
        if (messageIndex != -1) {
            val messageToUpdate = mMessages.value[messageIndex]
            val messages = mMessages.value.builder().apply {
                set(messageIndex, update.update(messageToUpdate))
            }.build()
            mMessages.value = messages
        }
    }

    fun updateRead(
        updatedAt: Instant,
        messageId: MessageId?,
        unreadCount: Int
    ) {
        checkMainThread()

        // lastReadMessage can be set to null.
        mSummary.value = mSummary.value.copy(
            updatedAt = updatedAt,
            lastReadMessage = messageId,
            unreadCount = unreadCount
        )
    }

    fun removeMember(userId: UserId) {
        checkMainThread()

        val old = mSummary.value
        mSummary.value = old.copy(members = old.members.remove(userId = userId))
    }

    fun addMembers(members: Collection<UserId>) {
        checkMainThread()

        val old = mSummary.value
        mSummary.value = old.copy(members = old.members.addAll(userIds = members))
    }

    fun setGroupName(name: String) {
        checkMainThread()

        mSummary.value = mSummary.value.copy(groupName = name)
    }

    fun setBackground(background: ImageData) {
        checkMainThread()

        mSummary.value = mSummary.value.copy(backgroundLegacy = background)
    }

    fun setTheme(theme: ChatTheme) {
        checkMainThread()

        mSummary.value = mSummary.value.copy(theme = theme)
    }

    fun setIsNotificationOn(isNotificationsOn: Boolean) {
        checkMainThread()

        mSummary.value = mSummary.value.copy(isNotificationsOn = isNotificationsOn)
    }
}

/**
 * Dm membership is returned unchanged. For a Group, the new set lacks userId, and removing an
 * absent id changes nothing.
 */
private fun ChatSummary.Members.remove(userId: UserId): ChatSummary.Members = when (this) {
    is ChatSummary.Members.Dm -> this
    is ChatSummary.Members.Group -> ChatSummary.Members.Group(
        memberIds = memberIds.toImmutableSet().remove(userId)
    )
}

/**
 * Dm ignores additions. For a Group, ids are added into a set, so duplicates collapse.
 */
private fun ChatSummary.Members.addAll(userIds: Collection<UserId>): ChatSummary.Members =
    when (this) {
        is ChatSummary.Members.Dm -> this
        is ChatSummary.Members.Group -> ChatSummary.Members.Group(
            memberIds = memberIds.toImmutableSet().addAll(elements = userIds)
        )
    }
