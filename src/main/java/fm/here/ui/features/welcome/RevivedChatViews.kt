/*
 * Turns stored chat rows (LocalChatMessage, LocalChatSummary, LocalPerson) into domain chat values
 * and renders them with Compose. revivedChatContent picks a MessageContent from a row's type
 * string, and revivedChatMessage wraps that content with the row's id, sender and time.
 * revivedChatSummary builds a DM or group chat-list row from the same pieces. revivedChatItems
 * then lays a list of items out as message bubbles, grouped into runs by looking at each item's
 * neighbours. revivedChatTop adds the leading row, which can trigger loading of older history. A
 * missing timestamp becomes Instant.DISTANT_PAST, and revivedChatItems relies on that value to
 * hide the time label.
 */
package fm.here.ui.features.welcome

import fm.here.core.data.toCore
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.api.features.social.service.LocalChatMessage
import fm.here.api.features.social.service.LocalChatSummary
import fm.here.api.features.social.service.LocalPerson
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.FontSize
import fm.here.core.data.GroupId
import fm.here.core.data.ImageData
import fm.here.core.data.MessageStyle
import fm.here.core.data.Url
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.MessageId
import fm.here.design.components.Button
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.OnlineStatus
import fm.here.design.components.Text
import fm.here.design.components.chat.ChatMessageLayout
import fm.here.design.components.chat.MessageAlignment
import fm.here.design.components.chat.Reaction
import fm.here.design.components.chat.RunPosition
import fm.here.design.components.profile.PackedCircles
import fm.here.design.components.profile.UserAvatar
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Shapes
import fm.here.design.util.LocalDateTimeFormatter
import fm.here.design.components.profile.UserSummary
import fm.here.ui.R
import fm.here.ui.features.chats.ChatSummary
import fm.here.ui.features.chats.chat.canMergeWith
import fm.here.uicore.data.toDesign

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/** Most member faces a group chat-list row shows. */
private const val MAX_ROW_FACES = 5

/**
 * The [MessageContent] for one revived row, picked by its `type`. [text] is supplied by the caller; when
 * set, [fallbackText] stands in for a media row that has no asset.
 */
fun revivedChatContent(
    message: LocalChatMessage,
    text: String?,
    fallbackText: String?,
): MessageContent {
    // Parsed once up front; when imageUrl is null, every media branch below is skipped and the row
    // falls through to the fallback or empty cases.
    val url = message.imageUrl?.let { Url(it) }
    // Branch order decides the result. A "text" row with text is matched first, even with no
    // sender. A "text" row whose text is null skips to the fallback, and with no fallback it ends
    // as Unknown.EMPTY through the inner else.
    return when {
        message.type == "text" && text != null ->
            MessageContent.Text.EMPTY.copy(
                message = text,
                style =
                    message.style?.let { s ->
                        MessageStyle(
                            background = s.background?.toCore(),
                            content = s.color?.toCore(),
                            fontFamily = s.fontFamily,
                            fontSize = s.fontSize?.let { FontSize(it.spValue) },
                        )
                    },
            )

        // Any row without a sender becomes a system message, whatever its type. For example, an
        // "image" row with senderId null and text null yields System with an empty string.
        message.type == "system" || message.senderId == null -> MessageContent.System.EMPTY.copy(text = text ?: "")
        // "video" and "voice note" have no branch that takes a url here, so they always reach the
        // fallback text or their empty variant below.
        message.type == "image" && url != null -> MessageContent.Image.EMPTY.copy(imageUrl = url)
        message.type == "gif" && url != null -> MessageContent.Gif.EMPTY.copy(url = url)
        message.type == "sticker" && url != null -> MessageContent.Sticker.EMPTY.copy(url = url)

        // A media row whose asset is missing: show the fallback text when we have it.
        fallbackText != null -> MessageContent.Text.EMPTY.copy(message = fallbackText)

        // Media with no asset: an empty variant of its type.
        else ->
            when (message.type) {
                "image" -> MessageContent.Image.EMPTY
                "gif" -> MessageContent.Gif.EMPTY
                "video" -> MessageContent.Video.EMPTY
                "voice note" -> MessageContent.VoiceNote.EMPTY
                "sticker" -> MessageContent.Sticker.EMPTY
                "invite" -> MessageContent.Invite.EMPTY.copy(roomId = BoardId.EMPTY)
                else -> MessageContent.Unknown.EMPTY
            }
    }
}

/** The domain [ChatMessage] handed to the chat-message renderer. */
fun revivedChatMessage(
    message: LocalChatMessage,
    content: MessageContent,
): ChatMessage {
    // A row without a timestamp sorts as the oldest.
    val time = message.createdAtMs?.let(Instant::fromEpochMilliseconds) ?: Instant.DISTANT_PAST
    // createdAt and updatedAt share the one derived time, so an unstamped row has both set to
    // DISTANT_PAST.
    return ChatMessage(
        id = MessageId(message.id),
        userId = message.senderId?.let(::UserId),
        createdAt = time,
        updatedAt = time,
        content = content,
    )
}

/**
 * One chat-list row from a revived chat: a DM when the chat has a friend, otherwise a group.
 */
fun revivedChatSummary(
    chat: LocalChatSummary,
    title: String,
    latestText: String?,
    online: Set<String>,
): ChatSummary {
    val preview = chat.lastMessage
    val latest = preview?.let { revivedChatMessage(it, revivedChatContent(it, latestText, null)) }
    // Uses the first time available: the chat's own updatedAtMs, then the last message's
    // createdAtMs, then the current clock. A chat with neither stamp therefore sorts as just
    // updated.
    val updatedAt = (chat.updatedAtMs ?: chat.lastMessage?.createdAtMs)?.let(Instant::fromEpochMilliseconds) ?: Clock.System.now()
    // The same background URL fills both Url slots of ImageData.
    val background = chat.backgroundUrl?.let { ImageData(false, Url(it), Url(it)) }
    val friend = chat.friend
    // The presence of a friend alone chooses DM over group; the member list is ignored for DMs.
    return if (friend != null) {
        // A DM marks the friend online when their id is in [online].
        val user = revivedUserSummary(friend.id, friend)
        // onlineStatus is either Online or null, never an offline value; a friend missing from the
        // online set just shows no status.
        ChatSummary.Dm.EMPTY.copy(
            id = ChatId(chat.id),
            title = title,
            latestMessage = latest,
            updatedAt = updatedAt,
            unreadCount = chat.unreadCount,
            backgroundImage = background,
            otherUserId = UserId(friend.id),
            otherUser = user.copy(onlineStatus = if (friend.id in online) OnlineStatus.Online else null),
        )
    } else {
        // A group carries its members and the sender of the last message.
        val sender =
            preview?.senderId?.let { id ->
                chat.members.firstOrNull { it.id == id }
            }
        // The sender is looked up among the chat's own members, so a last message from someone not
        // in members leaves latestMessageSender null. members keeps every id as a set, while
        // previewMembers keeps only the first MAX_ROW_FACES; with 8 members, 5 faces are shown. A
        // missing groupId becomes GroupId.EMPTY.
        ChatSummary.Group.EMPTY.copy(
            id = ChatId(chat.id),
            latestMessage = latest,
            title = title,
            unreadCount = chat.unreadCount,
            updatedAt = updatedAt,
            backgroundImage = background,
            groupId = chat.groupId?.let(::GroupId) ?: GroupId.EMPTY,
            members = chat.members.map { UserId(it.id) }.toImmutableSet(),
            previewMembers = chat.members.take(MAX_ROW_FACES).map { revivedUserSummary(it.id, it) }.toImmutableList(),
            latestMessageSender = sender?.let { revivedUserSummary(it.id, it) },
        )
    }
}

/**
 * The chat-room header: the friend's avatar, or a packed stack of up to seven members, beside the title
 * and an optional subtitle.
 */
@Composable
fun RevivedChatTitle(
    friend: LocalPerson?,
    members: Collection<LocalPerson>,
    chatKey: String?,
    title: String,
    subtitle: String?,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A friend takes priority over members. When there is no friend and the member list is
        // empty, no avatar is drawn and the title column stands alone.
        when {
            friend != null ->
                UserAvatar(
                    user = revivedUserSummary(friend.id, friend),
                    modifier = Modifier.size(40.dp),
                    borderWidth = 2.dp,
                    borderColor = ColorPalette.white,
                )
            // The seed is the chatKey's hash, so the packed layout stays the same for a chat
            // across recompositions. A null chatKey hashes to 0, so all such chats share one
            // layout.
            members.isNotEmpty() ->
                PackedCircles(
                    items = members.take(7).map { revivedUserSummary(it.id, it) }.toImmutableList(),
                    modifier = Modifier.size(48.dp),
                    randomSeed = chatKey.hashCode(),
                ) { UserAvatar(it, Modifier.fillMaxSize()) }
        }
        // A weight with fill = false lets the column take the width left beside the avatar without
        // being stretched to fill it.
        Column(
            modifier = Modifier.weight(1f, fill = false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, fontSize = 22.sp, fontWeight = FontWeight.W900, maxLines = 1)
            if (subtitle != null) {
                // The subtitle sits at 70 % opacity.
                Text(subtitle, Modifier.alpha(.7f), fontSize = 12.sp, fontWeight = FontWeight.W600)
            }
        }
    }
}

/** One lazy item per revived row, laid out with [ChatMessageLayout] and grouped into runs. */
fun LazyListScope.revivedChatItems(
    items: List<RevivedChatItem>,
    showAvatars: Boolean,
    onLongClick: ((MessageId) -> Unit)? = null,
    onDoubleClick: ((MessageId) -> Unit)? = null,
    // Called with the original message id when a reply preview is tapped.
    onOriginal: ((String) -> Unit)? = null,
) {
    // Every item reads its neighbours from the full list by index, so the list order determines
    // runs. Keys come from the message id token so rows keep their identity as the list changes.
    // contentType is the content's class, so slots are reused only between messages of the same
    // kind.
    items.forEachIndexed { index, item ->
        item(key = item.message.id.token, contentType = item.message.content::class.java) {
            val message = item.message
            val previous = items.getOrNull(index - 1)?.message
            val next = items.getOrNull(index + 1)?.message

            val mergedWithPrevious = message.joins(previous)
            val mergedWithNext = message.joins(next)
            // For example, a message that joins the one before it but not the one after gets the
            // position for the end of a run.
            val runPosition = RunPosition.of(mergedWithPrevious, mergedWithNext)

            val system = message.content is MessageContent.System
            // System messages stay start-aligned even when they are marked as mine.
            val alignment = if (item.mine && !system) MessageAlignment.End else MessageAlignment.Start
            val dateTimeFormatter = LocalDateTimeFormatter.current
            val haptics = LocalHapticFeedback.current
            // System messages, or lists with no long-click handler, get no click handling at all.
            // Double-click is only wired alongside long-click. The empty onClick is needed because
            // combinedClickable requires one.
            val longActions =
                if (system || onLongClick == null) {
                    Modifier
                } else {
                    Modifier.combinedClickable(
                        onLongClick = {
                            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            onLongClick(message.id)
                        },
                        onDoubleClick = onDoubleClick?.let { { it(message.id) } },
                        onClick = {},
                    )
                }
            // Resolved outside the timestamp expression because stringResource must be read in
            // composable scope.
            val edited = stringResource(R.string.revived_message_edited)
            // The avatar slot is filled only for other people's non-system messages when
            // showAvatars is set; it falls back to UserSummary.EMPTY when the item has no user.
            ChatMessageLayout(
                avatar = if (showAvatars && !item.mine && !system) {
                    { UserAvatar(item.user ?: UserSummary.EMPTY) }
                } else {
                    null
                },
                displayName = item.user?.displayName.takeUnless { system },
                timestamp =
                    (
                        listOfNotNull(
                            message.createdAt.takeIf { it != Instant.DISTANT_PAST }?.let { dateTimeFormatter.feedTimestamp(it) },
                            edited.takeIf { item.edited },
                        ).joinToString(" · ")
                    ).ifEmpty { null },
                alignment = alignment,
                modifier =
                    Modifier
                        .fillParentMaxWidth()
                        .then(longActions)
                        .padding(horizontal = 16.dp),
                reactions = {
                    item.reactions.forEach { reaction ->
                        val position = reaction.position
                        // Reactions without a stored position use the unpositioned layout; the
                        // others are placed by their fractions, angle and scale.
                        Reaction(
                            reaction = reaction.toDesign(),
                            modifier =
                                if (position == null) {
                                    Modifier.unpositioned()
                                } else {
                                    Modifier.positioned(position.xFraction, position.yFraction, position.angle, position.scale)
                                },
                        )
                    }
                },
                runPosition = runPosition,
                content = {
                    // The reply quote and the message stack in a column; the quote rides the bubble's
                    // alignment so a reply to your own message sits on your side.
                    Column(
                        horizontalAlignment = if (alignment == MessageAlignment.End) Alignment.End else Alignment.Start,
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The reply preview is tappable only when onOriginal is set, and it
                        // reports the original message's id rather than this message's.
                        item.reply?.let { original ->
                            RevivedReplyPreview(
                                reply = original,
                                author = item.replyAuthor,
                                modifier = Modifier.widthIn(max = 280.dp).fillMaxWidth(),
                                onClick = onOriginal?.let { { it(original.id) } },
                            )
                        }
                        // Fully qualified because MessageContent here would otherwise resolve to
                        // the imported content type. The bubble shape follows both alignment and
                        // run position, so runs render as connected bubbles.
                        fm.here.ui.features.chats.chat.MessageContent(
                            content = message.content,
                            user = item.user.takeUnless { system },
                            alignment = alignment,
                            shape = Shapes.chatBubbleShape(alignment, runPosition),
                            inviteContent = {},
                        )
                    }
                },
            )
        }
    }
}

/** Whether two adjacent messages form a run; a system message never merges with its neighbours. */
private fun ChatMessage.joins(other: ChatMessage?): Boolean =
    canMergeWith(this, other) && content !is MessageContent.System && other?.content !is MessageContent.System

/** The leading row: the load-more affordance, the group welcome card or the start-of-conversation line. */
fun LazyListScope.revivedChatTop(
    hasMore: Boolean,
    loadingOlder: Boolean,
    oldestId: String?,
    enabled: Boolean,
    /** When set and there is no older history to load, the group welcome card shows this title. */
    groupTitle: String?,
    onLoadOlder: () -> Unit,
) {
    // A fixed key, so this row keeps its identity while message items are added above or below it.
    item(key = "top") {
        Column(
            modifier = Modifier.fillParentMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Older history takes priority: the welcome card and the start line are shown only
            // once hasMore is false.
            if (hasMore) {
                // Loads older history whenever the oldest shown message changes, if allowed.
                LaunchedEffect(oldestId) { if (enabled && !loadingOlder) onLoadOlder() }
                // The effect restarts only when oldestId changes, not when enabled or loadingOlder
                // change. If loading was blocked at that moment, the button below is the way to
                // request it again.
                if (loadingOlder) {
                    CircularProgressIndicator(Modifier.size(24.dp))
                } else {
                    // The button is disabled under the same enabled flag that gates the automatic
                    // load.
                    Button(onClick = onLoadOlder, enabled = enabled) {
                        Text(stringResource(R.string.chat_load_older_messages))
                    }
                }
            } else if (groupTitle != null) {
                // Shown when there is nothing older to load and a group title is given, in place
                // of the plain start-of-conversation line.
                Text(
                    text = stringResource(R.string.group_welcome_to_group_fmt, groupTitle),
                    modifier = Modifier.widthIn(max = 280.dp),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W700,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = stringResource(R.string.group_welcome_to_group_hint),
                    modifier = Modifier.widthIn(max = 280.dp).padding(top = 8.dp),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W600,
                    textAlign = TextAlign.Center,
                )
            } else {
                // The default when history is exhausted and no group title is given: a dim italic
                // line at half opacity.
                Text(
                    stringResource(R.string.chat_start_of_conversation),
                    Modifier.fillMaxWidth().alpha(.5f),
                    fontSize = 12.sp,
                    fontStyle = FontStyle.Italic,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
