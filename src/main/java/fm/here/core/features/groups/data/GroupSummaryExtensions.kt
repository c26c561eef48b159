/*
 * Builds a ChatSummary from an API group for one user. The user's role comes from their own member
 * entry and is null if they are not a member.
 */
package fm.here.core.features.groups.data

import fm.here.api.features.groups.data.Group
import fm.here.base.data.UserId
import fm.here.core.data.toCore
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.toCore

/**
 * The arguments are positional, so their order must match the ChatSummary constructor.
 */
internal fun Group.toCoreChat(userId: UserId) = ChatSummary(
	chat.id.toCore(),
	null,
	createdAt,
	updatedAt,
	members.map { it.id }.toSet().let { ChatSummary.Members.Group(it) },
	background?.toCore(),
	null,
	unreadCount,
	id.toCore(),
	name,
	theme?.toCore(),
	isNotificationsOn,
	members.firstOrNull { it.id == userId }?.role?.toCore(),
)
