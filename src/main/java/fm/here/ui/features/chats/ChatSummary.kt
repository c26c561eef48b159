/*
 * A sealed model for chat-list rows with two data-class variants. The interface holds the fields
 * they share, so list code can sort or render either variant without a type check and use a when
 * only for a variant's own extras. Each variant has an EMPTY value with empty ids, a blank title,
 * no message, zero unread and DISTANT_PAST as its time, to use as a blank row or as a base for
 * copy.
 */
package fm.here.ui.features.chats

import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.data.ImageData
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableSet
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatMessage
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet
import kotlinx.datetime.Instant

/** One chat-list row: a group chat or a direct chat, as [toUi] builds it. */
sealed interface ChatSummary {
    val id: ChatId
    val groupId: GroupId
    val title: String
    /**
     * Null when the chat has no message to preview.
     */
    val latestMessage: ChatMessage?
    val updatedAt: Instant
    val unreadCount: Int
    /**
     * Null when the chat has no background image; nothing here supplies a default.
     */
    val backgroundImage: ImageData?
    val isMuted: Boolean
    /**
     * A font name or null, passed on as is.
     */
    val secondaryFont: String?

    data class Group(
        override val id: ChatId,
        override val groupId: GroupId,
        override val title: String,
        override val latestMessage: ChatMessage?,
        override val updatedAt: Instant,
        override val unreadCount: Int,
        override val backgroundImage: ImageData?,
        override val isMuted: Boolean,
        override val secondaryFont: String?,
        val members: PersistentSet<UserId>,
        /** The faces shown on the row; an unknown member is null. */
        val previewMembers: PersistentList<UserSummary?>,
        /** Who sent [latestMessage], when it was not the viewer. */
        val latestMessageSender: UserSummary?,
    ) : ChatSummary {
        companion object {
            /**
             * Instant.DISTANT_PAST is earlier than any real update time, so a newest-first
             * ordering by updatedAt puts an empty row last.
             */
            val EMPTY = Group(
                id = ChatId.EMPTY,
                groupId = GroupId.EMPTY,
                title = "",
                latestMessage = null,
                updatedAt = Instant.DISTANT_PAST,
                unreadCount = 0,
                backgroundImage = null,
                isMuted = false,
                secondaryFont = null,
                members = emptyImmutableSet(),
                previewMembers = emptyImmutableList(),
                latestMessageSender = null,
            )
        }
    }

    /**
     * otherUserId and otherUser are nullable independently, so a direct chat can know the other
     * user's id before their summary is available.
     */
    data class Dm(
        override val id: ChatId,
        override val groupId: GroupId,
        override val title: String,
        override val latestMessage: ChatMessage?,
        override val updatedAt: Instant,
        override val unreadCount: Int,
        override val backgroundImage: ImageData?,
        override val isMuted: Boolean,
        override val secondaryFont: String?,
        val otherUserId: UserId?,
        val otherUser: UserSummary?,
    ) : ChatSummary {
        companion object {
            /**
             * The shared fields use the same blank values as Group.EMPTY; keep the two in step
             * when changing a default.
             */
            val EMPTY = Dm(
                id = ChatId.EMPTY,
                groupId = GroupId.EMPTY,
                title = "",
                latestMessage = null,
                updatedAt = Instant.DISTANT_PAST,
                unreadCount = 0,
                backgroundImage = null,
                isMuted = false,
                secondaryFont = null,
                otherUserId = null,
                otherUser = null,
            )
        }
    }
}
