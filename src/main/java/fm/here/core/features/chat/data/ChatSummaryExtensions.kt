/*
 * Maps an API chat summary to the core ChatSummary as seen by one user: direct chats keep that
 * user plus one other member, while groups keep the set of all member ids.
 */
package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.ChatSummary as ChatSummaryData
import fm.here.base.data.UserId
import fm.here.core.data.toCore
import fm.here.core.data.toImmutableSet

fun ChatSummaryData.toCore(userId: UserId): ChatSummary {
    val members: ChatSummary.Members
    if (isDm) {
        // Takes the first member whose id differs from userId, and stays null if the list is empty
        // or holds only that user.
        val otherMemberId = this.members.find { it.id != userId }?.id
        members = ChatSummary.Members.Dm(userId, otherMemberId)
    } else {
        members = ChatSummary.Members.Group(this.members.map { it.id }.toImmutableSet())
    }
    // The role comes from the viewing user's own member entry, and a missing unread count becomes
    // 0.
    return ChatSummary(
        id = id.toCore(),
        title = title,
        createdAt = createdAt,
        updatedAt = updatedAt,
        members = members,
        backgroundLegacy = background?.toCore(),
        lastReadMessage = lastReadMessage?.toCore(),
        unreadCount = unreadCount ?: 0,
        groupId = groupId.toCore(),
        groupName = groupName,
        theme = theme?.toCore(),
        isNotificationsOn = isNotificationsOn,
        role = this.members.find { it.id == userId }?.role?.toCore()
    )
}
