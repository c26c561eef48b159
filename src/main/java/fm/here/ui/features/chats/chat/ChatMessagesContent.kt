package fm.here.ui.features.chats.chat

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.PendingMessage
import fm.here.design.components.HorizontalDivider
import fm.here.design.components.Text
import fm.here.design.components.chat.ChatImage
import fm.here.design.components.chat.ChatMessageLayout
import fm.here.design.components.chat.MessageAlignment
import fm.here.design.components.chat.MessageState
import fm.here.design.components.chat.TypingIndicator
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Shapes
import fm.here.design.util.LocalDateTimeFormatter
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * The chat's messages in a reversed list, so index 0 sits at the bottom: the typing line, the
 * pending messages, then the loaded messages newest first, with the unread line above the first
 * unread one and [header] above the oldest. Messages from one sender close in time share a run.
 * Scrolling near the oldest loaded message sends LoadMore; showing the newest sends MarkRead.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChatMessagesContent(
    messagesState: ChatMessages.State,
    pendingMessagesState: PendingMessages.State,
    listState: LazyListState,
    chatName: String,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    avatar: (@Composable (UserSummary?) -> Unit)? = null,
    header: (@Composable () -> Unit)? = null,
) {
    val messages = messagesState.messages
    val pending = pendingMessagesState.pendingMessages.values.toList()

    // Paging: the list is reversed, so the oldest loaded message is the last item.
    LaunchedEffect(listState, messagesState.send) {
        snapshotFlow {
            val layout = listState.layoutInfo
            needsOlderPage(layout.visibleItemsInfo.lastOrNull()?.index ?: -1, layout.totalItemsCount, messagesState.pageLoadState)
        }
            .distinctUntilChanged()
            .filter { it }
            .collect { messagesState.send(ChatMessages.Event.LoadMore) }
    }
    // The newest message on screen marks the chat read.
    LaunchedEffect(messages.firstOrNull()?.id, messagesState.unreadCount) {
        if (messagesState.unreadCount > 0) messagesState.send(ChatMessages.Event.MarkRead)
    }

    val dateTimeFormatter = LocalDateTimeFormatter.current
    LazyColumn(
        modifier = modifier.semantics { contentDescription = chatName },
        state = listState,
        contentPadding = contentPadding,
        reverseLayout = true,
    ) {
        if (messagesState.currentlyTyping.isNotEmpty()) {
            item(key = "typing") {
                TypingIndicator(
                    messagesState.currentlyTyping,
                    messagesState.users,
                    Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                )
            }
        }
        itemsIndexed(pending, key = { _, it -> "pending:${it.id}" }) { _, message ->
            ChatMessageLayout(
                avatar = null,
                displayName = null,
                timestamp = null,
                alignment = MessageAlignment.End,
                state = when (message.state) {
                    fm.here.core.features.chat.data.MessageState.InProgress -> MessageState.InProgress
                    fm.here.core.features.chat.data.MessageState.Failed -> MessageState.Failed
                },
                modifier = Modifier
                    .fillParentMaxWidth()
                    .combinedClickable(
                        // A failed message is sent again on tap and dropped on long press.
                        enabled = message.state == fm.here.core.features.chat.data.MessageState.Failed,
                        onLongClick = { pendingMessagesState.send(PendingMessages.Event.DeletePendingMessage(message.id)) },
                        onClick = { pendingMessagesState.send(PendingMessages.Event.ResendMessage(message.id)) },
                    )
                    .padding(horizontal = 16.dp),
            ) {
                val shape = Shapes.chatBubbleShape(MessageAlignment.End)
                when (message) {
                    is PendingMessage.Sendable -> MessageContent(message.content, null, MessageAlignment.End, shape, { })
                    is PendingMessage.LocalImage -> ChatImage(message.sourceUrl, alignment = MessageAlignment.End)
                    is PendingMessage.LocalVideo -> ChatVideo(message.sourceUrl, alignment = MessageAlignment.End)
                    is PendingMessage.LocalVoiceNote ->
                        ChatAudio(message.sourceUrl, message.style?.background, message.style?.content, alignment = MessageAlignment.End)
                }
            }
        }
        val unreadLineAbove = unreadLineIndex(messages, messagesState.showUnreadIndicatorAfterId)
        messages.forEachIndexed { index, message ->
            // Emitted before the last read message, so the line sits between it and the newer
            // unread ones below.
            if (index == unreadLineAbove) itemUnreadLine()
            item(key = message.id.token) {
                val mine = message.userId == messagesState.userId
                val system = message.content is MessageContent.System
                // System lines always sit at the start, even when they are mine.
                val alignment = if (mine && !system) MessageAlignment.End else MessageAlignment.Start
                val runPosition = runPosition(messages, index)
                val user = message.userId?.let { messagesState.users[it] }
                ChatMessageLayout(
                    // Only others' messages carry an avatar, on the last bubble of their run.
                    avatar = if (avatar != null && !mine && !system && runPosition.isLast) {
                        { avatar(user) }
                    } else {
                        null
                    },
                    displayName = user?.displayName.takeUnless { mine || system },
                    timestamp = dateTimeFormatter.feedTimestamp(message.createdAt),
                    alignment = alignment,
                    runPosition = runPosition,
                    modifier = Modifier
                        .fillParentMaxWidth()
                        .combinedClickable(
                            onClick = { messagesState.send(ChatMessages.Event.OnMessageClick(message.id)) },
                            onDoubleClick = { messagesState.send(ChatMessages.Event.OnMessageDoubleClick(message.id)) },
                            onLongClick = { messagesState.send(ChatMessages.Event.OnMessageLongClick(message.id)) },
                        )
                        .padding(horizontal = 16.dp),
                ) {
                    val shape = Shapes.chatBubbleShape(alignment, runPosition)
                    MessageContent(
                        content = message.content,
                        user = user,
                        alignment = alignment,
                        shape = shape,
                        inviteContent = { invite ->
                            ChatInvite(
                                callingBackground = messagesState.config.assets.callingBackground,
                                content = invite,
                                roomTileStateFactory = messagesState::roomTileStateFor,
                                isUnread = index < messagesState.unreadCount,
                                user = user,
                                shape = shape,
                                onJoinRoomClick = { messagesState.send(ChatMessages.Event.OnJoinRoomClick(it)) },
                            )
                        },
                    )
                }
            }
        }
        if (header != null) {
            item(key = "header") { header() }
        }
    }
}

/** A list item holding the line that separates read messages from unread ones. */
fun LazyListScope.itemUnreadLine() {
    item(key = "unread") { UnreadLine() }
}

@Composable
private fun UnreadLine() {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HorizontalDivider(Modifier.weight(1f), color = ColorPalette.hereRed)
        Text("New", Modifier.alpha(0.9f), color = ColorPalette.hereRed, fontSize = 12.sp)
        HorizontalDivider(Modifier.weight(1f), color = ColorPalette.hereRed)
    }
}
