/*
 * Top-level builders that wrap a chat, user or group id in the matching ChatScreen destination.
 */
@file:JvmName("ChatScreenKt")

package fm.here.ui.features.chats.chat

import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.features.chat.data.ChatId
import fm.here.uicore.navigation.Destination

fun ChatScreen(chatId: ChatId): Destination =
  ChatScreen.ByChatId(chatId)

@Deprecated("Resolve to an existing DM, instead of navigating by userId")
fun ChatScreen(userId: UserId): Destination =
  ChatScreen.ByUserId(userId)

/**
 * Unlike the other two builders, this one returns ChatScreen, so callers can reach ChatScreen
 * members.
 */
fun ChatScreen(groupId: GroupId): ChatScreen =
  ChatScreen.ByGroupId(groupId)
