/*
 * Builds a ChatPage from a chat API response as seen by the given current user. Members become a
 * DM pair or a group set depending on isDm. A missing unread count becomes 0, and the user's role
 * comes from their own member entry. Each message goes through ChatMessage.toCore, and limit is
 * passed through unchanged.
 */
package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.ChatResponse
import fm.here.base.data.UserId
import fm.here.core.data.toCore
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet

/**
 * In a DM, the other id is null when the list is empty or holds only the current user; role is
 * null when the user isn't a member.
 */
fun ChatResponse.toCore(userId: UserId, limit: Int): ChatPage {
    return ChatPage(
        summary = ChatSummary(
            id = id.toCore(),
            title = title,
            createdAt = createdAt,
            updatedAt = updatedAt,
            members = if (isDm) {
                // The other participant is the first member that is not the current user.
                ChatSummary.Members.Dm(userId, members.firstOrNull { it.id != userId }?.id)
            } else {
                // Repeated member ids collapse into one entry in the set.
                ChatSummary.Members.Group(members.map { it.id }.toImmutableSet())
            },
            backgroundLegacy = background?.toCore(),
            lastReadMessage = lastReadMessage?.toCore(),
            unreadCount = unreadCount ?: 0,
            groupId = groupId.toCore(),
            groupName = groupName,
            isNotificationsOn = isNotificationsOn,
            theme = theme?.toCore(),
            role = members.firstOrNull { it.id == userId }?.role?.toCore()
        ),
        messages = messages.map { it.toCore() }.toImmutableList(),
        limit = limit
    )
}
