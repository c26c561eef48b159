package fm.here.ui.features.chats

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fm.here.base.data.UserId
import fm.here.core.data.immutableListOf
import fm.here.core.data.immutableMapOf
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.MessageContent
import fm.here.design.components.OnlineStatus
import fm.here.design.components.Scaffold
import fm.here.design.components.profile.Mood
import fm.here.design.components.profile.UserSummary
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.PreviewClock
import fm.here.design.util.ScreenPreviews
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.datetime.LocalTime
import kotlin.time.Duration.Companion.days

/**
 * Renders the chat list, or the friend picker when the top bar is in new-chat mode; clicks go out
 * through state.send.
 */
@Composable
internal fun ChatsContent(
    state: Chats.State,
    modifier: Modifier = Modifier,
) {
    // Splits the state into fields so the body works on plain values.
    ChatsContent(
        state.chats,
        state.friendIds,
        state.users,
        state.send,
        modifier,
    )
}

/**
 * Unpacked form of the screen. A null or empty friendIds both turn off the new-chat click
 * animation, and the new-chat list then shows nobody.
 */
@Composable
private fun ChatsContent(
    chats: PersistentList<ChatSummary>,
    friendIds: PersistentSet<UserId>?,
    users: PersistentMap<UserId, UserSummary>,
    send: (Chats.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds the mode and search query that both the top bar and the body read, so switching mode
    // in the bar swaps the body below.
    val topBarState = rememberChatsTopBarState()

    // The top bar gets the scaffold's inset padding, and the body gets the padding left after the
    // bar.
    Scaffold(
        topBar = {
            ChatsTopBar(
                topBarState,
                shouldAnimateOnNewChatClick = friendIds != null && friendIds.isNotEmpty(),
                contentPadding = it,
            )
        },
        modifier = modifier,
    ) { topBarPadding ->
        AnimatedContent(
            targetState = topBarState.mode,
            transitionSpec = {
                fadeIn() togetherWith fadeOut()
            },
            label = "chats content",
        ) { currentMode ->
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(topBarPadding.take(PaddingValuesSides.top)),
                propagateMinConstraints = true,
            ) {
                // The Box already applies the top inset, so only the bottom and horizontal sides
                // go to the lists; passing the top again would double it.
                val contentPadding =
                    topBarPadding.take(PaddingValuesSides.bottom + PaddingValuesSides.horizontal)
                // Branch on the lambda's currentMode, not topBarState.mode, so the outgoing
                // content keeps drawing its old mode while it fades out.
                when (currentMode) {
                    is ChatsTopBarState.Mode.Default -> ChatsList(
                        chats = chats,
                        onChatClick = { send(Chats.Event.GoToChat(it)) },
                        contentPadding = contentPadding,
                    )
                    is ChatsTopBarState.Mode.NewChat -> {
                        // Keyed on users and friendIds, so a new map or set rebuilds the list; the
                        // result keeps the map's iteration order, limited to friends.
                        val friends by remember(users, friendIds) {
                            derivedStateOf {
                                // A null friendIds acts as an empty set here, so no users are
                                // listed, and no error is raised.
                                users
                                    .filterKeys { it in friendIds.orEmpty() }
                                    .values
                                    .toImmutableList()
                            }
                        }

                        // The search query text is passed through unchanged as the filter, so an
                        // empty query leaves the friend list unfiltered by this call.
                        ChatsNewChatList(
                            filter = topBarState.searchQuery.text,
                            friends = friends,
                            onNewChatClick = { userId -> send(Chats.Event.OnNewChatClick(userId)) },
                            contentPadding = contentPadding
                        )
                    }
                }
            }
        }
    }
}

/**
 * Every default chat looks up its partner with getValue, so overriding users without ids 10 to 60
 * while keeping the default chats throws. The default null friendIds leaves the new-chat list
 * empty.
 */
@ScreenPreviews
@Composable
fun ChatsPreview(
    friendIds: PersistentSet<UserId>? = null,
    users: PersistentMap<UserId, UserSummary> = immutableMapOf(
        UserId("10") to UserSummary.EMPTY.copy(
            id = UserId("10"),
            color = ColorPalette.hereRed,
            name = "Bryan",
            onlineStatus = OnlineStatus.Online,
        ),
        UserId("20") to UserSummary.EMPTY.copy(
            id = UserId("20"),
            color = ColorPalette.hereGreen,
            name = "Lesley",
            mood = Mood("Moody mood"),
            onlineStatus = OnlineStatus.Online,
        ),
        UserId("30") to UserSummary.EMPTY.copy(
            id = UserId("30"),
            color = ColorPalette.hereGreen,
            name = "Seth",
            mood = Mood("Feeling moody"),
            onlineStatus = OnlineStatus.Online,
        ),
        UserId("40") to UserSummary.EMPTY.copy(
            id = UserId("40"),
            color = ColorPalette.hereBlue,
            name = "User 3 With A Really Long Name",
            mood = Mood("I'm so misunderstood!"),
            onlineStatus = OnlineStatus.Offline,
        ),
        UserId("50") to UserSummary.EMPTY.copy(
            id = UserId("50"),
            color = ColorPalette.hereYellow,
            name = "Jacob",
            mood = Mood("bruh"),
        ),
        UserId("60") to UserSummary.EMPTY.copy(
            id = UserId("60"),
            color = ColorPalette.hereYellow,
            name = "Ellen",
        ),
    ),
    chats: PersistentList<ChatSummary> = immutableListOf(
        users.getValue(UserId("10")).let { otherMember ->
            ChatSummary.Dm.EMPTY.copy(
                chatId = ChatId("10"),
                otherMemberName = "Bryan",
                lastMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Invite.EMPTY
                ),
                lastMessageSentAt = PreviewClock.todayAtLocalTime(LocalTime(12, 34)),
                unreadMessagesCount = 123,
                otherMemberId = otherMember.id,
                otherMember = otherMember,
            )
        },
        users.getValue(UserId("20")).let { otherMember ->
            ChatSummary.Dm.EMPTY.copy(
                chatId = ChatId("20"),
                otherMemberName = "Lesley",
                lastMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Gif.EMPTY
                ),
                lastMessageSentAt = PreviewClock.todayAtLocalTime(LocalTime(11, 11)),
                unreadMessagesCount = 1,
                otherMemberId = otherMember.id,
                otherMember = otherMember,
            )
        },
        users.getValue(UserId("30")).let { otherMember ->
            ChatSummary.Dm.EMPTY.copy(
                chatId = ChatId("30"),
                otherMemberName = "Seth",
                lastMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Text("Want to grab some lunch?", null)
                ),
                lastMessageSentAt = PreviewClock.todayAtLocalTime(LocalTime(11, 11)),
                unreadMessagesCount = 1,
                otherMemberId = otherMember.id,
                otherMember = otherMember,
            )
        },
        users.getValue(UserId("40")).let { otherMember ->
            ChatSummary.Dm.EMPTY.copy(
                chatId = ChatId("40"),
                otherMemberName = "User 3 With A Really Long Name",
                lastMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Text("hows it going? I also like to send really long messages", null)
                ),
                lastMessageSentAt = PreviewClock.now() - 1.days,
                otherMemberId = otherMember.id,
                otherMember = otherMember,
            )
        },
        users.getValue(UserId("50")).let { otherMember ->
            ChatSummary.Dm.EMPTY.copy(
                chatId = ChatId("50"),
                otherMemberName = "Jacob",
                lastMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Image.EMPTY
                ),
                lastMessageSentAt = PreviewClock.now() - 3.days,
                otherMemberId = otherMember.id,
                otherMember = otherMember,
            )
        },
        users.getValue(UserId("60")).let { otherMember ->
            ChatSummary.Dm.EMPTY.copy(
                chatId = ChatId("60"),
                otherMemberName = "Ellen",
                lastMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Invite.EMPTY
                ),
                lastMessageSentAt = PreviewClock.now() - 3.days,
                otherMemberId = otherMember.id,
                otherMember = otherMember,
            )
        },
    ).let { dms ->
        val list: PersistentList<ChatSummary> = dms.toImmutableList()
        // A group chat made of all direct-message partners goes first
        list.add(
            0,
            ChatSummary.Group.EMPTY.copy(
                chatId = ChatId("70"),
                lastMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Sticker.EMPTY,
                ),
                isAdmin = true,
                name = "I'm a Group!",
                unreadMessagesCount = 222,
                lastMessageSentAt = PreviewClock.now() - 4.days,
                memberIds = dms.mapNotNull { it.otherMemberId }
                    .toImmutableSet(),
                members = dms.map { it.otherMember }.toImmutableList(),
            )
        )
    },
) {
    // send ignores every event, so clicks in the preview change nothing.
    PreviewSurface {
        ChatsContent(
            chats = chats,
            friendIds = friendIds,
            users = users,
            send = { },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
