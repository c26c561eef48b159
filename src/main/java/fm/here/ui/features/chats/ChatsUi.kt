/*
 * Renders the chats screen for a Circuit Ui state: a top bar over either the list of existing
 * chats or a list of friends to start a new chat with. The screen state is split into plain
 * arguments, and a locally remembered ChatsTopBarState decides which body is shown. The top bar
 * changes that mode and the body crossfades to match. User actions leave only as Chats.Event
 * values through the state's send callback. The preview builds a full sample state from hard-coded
 * users.
 */
package fm.here.ui.features.chats

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui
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
import fm.here.ui.features.chats.Chats.State
import kotlin.time.Duration.Companion.days
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.datetime.LocalTime

/**
 * A stateless singleton, marked Immutable so Compose can treat it as stable.
 */
@Immutable
object ChatsUi : Ui<State> {
  @Composable
  override fun Content(state: State, modifier: Modifier) {
    ChatsContent(state = state, modifier = modifier)
  }
}

/**
 * Unpacks Chats.State into separate arguments so the private overload, and the preview, can run
 * without a full state object.
 */
@Composable
internal fun ChatsContent(
    state: Chats.State,
    modifier: Modifier = Modifier,
) {
    ChatsContent(
        state.chats,
        state.friendIds,
        state.users,
        state.send,
        modifier,
    )
}

/**
 * friendIds is nullable, and null and empty both hide the new-chat button and give an empty
 * friends list.
 */
@Composable
private fun ChatsContent(
    chats: PersistentList<ChatSummary>,
    friendIds: PersistentSet<UserId>?,
    users: PersistentMap<UserId, UserSummary>,
    send: (Chats.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The top-bar mode lives here rather than in Chats.State, so it resets when this composable
    // leaves the composition and reaches the presenter only through the events sent below.
    val topBarState = rememberChatsTopBarState()

    // The top bar gets the padding the Scaffold passes to its topBar slot, and the body gets
    // topBarPadding separately.
    Scaffold(
        topBar = {
            ChatsTopBar(
                topBarState,
                showNewChatButton = friendIds != null && friendIds.isNotEmpty(),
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
                    .padding(topBarPadding.take(PaddingValuesSides.Top)),
                propagateMinConstraints = true,
            ) {
                // The Box applies only the top inset; the bottom and horizontal sides go to the
                // lists as contentPadding instead of shrinking the Box.
                val contentPadding =
                    topBarPadding.take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal)
                // This switches on currentMode, the mode AnimatedContent is drawing, not on
                // topBarState.mode, so during a switch the outgoing list keeps its own content
                // while it fades out.
                when (currentMode) {
                    is ChatsTopBarState.Mode.Default -> ChatsList(
                        chats = chats,
                        onChatClick = { send(Chats.Event.GoToChat(it)) },
                        contentPadding = contentPadding,
                    )
                    is ChatsTopBarState.Mode.NewChat -> {
                        // This is recomputed only when users or friendIds change, because both are
                        // remember keys and the lambda reads plain parameters rather than snapshot
                        // state.
                        val friends by remember(users, friendIds) {
                            derivedStateOf {
                                // This keeps only the users whose id is in friendIds, and a null
                                // friendIds counts as empty. With friendIds {10, 20} and the
                                // preview's six users, friends holds the summaries for ids 10 and
                                // 20.
                                users
                                    .filterKeys { it in friendIds.orEmpty() }
                                    .values
                                    .toImmutableList()
                            }
                        }

                        // Only the query's text is passed down, and the TextFieldValue's selection
                        // stays with the top bar. Choosing a friend sends OnNewChatClick and does
                        // not change the mode here.
                        ChatsNewChatList(
                            query = topBarState.searchQuery.text,
                            friends = friends,
                            onClick = { userId -> send(Chats.Event.OnNewChatClick(userId)) },
                            contentPadding = contentPadding
                        )
                    }
                }
            }
        }
    }
}

/**
 * The default arguments build six users with ids 10 to 60 and one direct chat per user, each found
 * with getValue. Overriding users without those ids makes the default chats throw
 * NoSuchElementException. The let puts a group chat at index 0. PersistentList.add returns a new
 * list, and that returned list is the let's result, giving seven chats. The group's members are
 * the six partners' ids and its previewMembers their six summaries. friendIds defaults to null, so
 * the new-chat button stays hidden unless a preview passes friends.
 */
@ScreenPreviews
@Composable
fun ChatsPreview(
    friendIds: PersistentSet<UserId>? = null,
    users: PersistentMap<UserId, UserSummary> = immutableMapOf(
        UserId("10") to UserSummary.EMPTY.copy(
            id = UserId("10"),
            defaultColor = ColorPalette.hereRed,
            displayName = "Bryan",
            onlineStatus = OnlineStatus.Online,
        ),
        UserId("20") to UserSummary.EMPTY.copy(
            id = UserId("20"),
            defaultColor = ColorPalette.hereGreen,
            displayName = "Lesley",
            mood = Mood("Moody mood"),
            onlineStatus = OnlineStatus.Online,
        ),
        UserId("30") to UserSummary.EMPTY.copy(
            id = UserId("30"),
            defaultColor = ColorPalette.hereGreen,
            displayName = "Seth",
            mood = Mood("Feeling moody"),
            onlineStatus = OnlineStatus.Online,
        ),
        UserId("40") to UserSummary.EMPTY.copy(
            id = UserId("40"),
            defaultColor = ColorPalette.hereBlue,
            displayName = "User 3 With A Really Long Name",
            mood = Mood("I'm so misunderstood!"),
            onlineStatus = OnlineStatus.Offline,
        ),
        UserId("50") to UserSummary.EMPTY.copy(
            id = UserId("50"),
            defaultColor = ColorPalette.hereYellow,
            displayName = "Jacob",
            mood = Mood("bruh"),
        ),
        UserId("60") to UserSummary.EMPTY.copy(
            id = UserId("60"),
            defaultColor = ColorPalette.hereYellow,
            displayName = "Ellen",
        ),
    ),
    chats: PersistentList<ChatSummary> = immutableListOf(
        users.getValue(UserId("10")).let { otherMember ->
            ChatSummary.Dm.EMPTY.copy(
                id = ChatId("10"),
                title = "Bryan",
                latestMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Invite.EMPTY
                ),
                updatedAt = PreviewClock.todayAtLocalTime(LocalTime(12, 34)),
                unreadCount = 123,
                otherUserId = otherMember.id,
                otherUser = otherMember,
            )
        },
        users.getValue(UserId("20")).let { otherMember ->
            ChatSummary.Dm.EMPTY.copy(
                id = ChatId("20"),
                title = "Lesley",
                latestMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Gif.EMPTY
                ),
                updatedAt = PreviewClock.todayAtLocalTime(LocalTime(11, 11)),
                unreadCount = 1,
                otherUserId = otherMember.id,
                otherUser = otherMember,
            )
        },
        users.getValue(UserId("30")).let { otherMember ->
            ChatSummary.Dm.EMPTY.copy(
                id = ChatId("30"),
                title = "Seth",
                latestMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Text("Want to grab some lunch?", null)
                ),
                updatedAt = PreviewClock.todayAtLocalTime(LocalTime(11, 11)),
                unreadCount = 1,
                otherUserId = otherMember.id,
                otherUser = otherMember,
            )
        },
        users.getValue(UserId("40")).let { otherMember ->
            ChatSummary.Dm.EMPTY.copy(
                id = ChatId("40"),
                title = "User 3 With A Really Long Name",
                latestMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Text("hows it going? I also like to send really long messages", null)
                ),
                updatedAt = PreviewClock.now() - 1.days,
                otherUserId = otherMember.id,
                otherUser = otherMember,
            )
        },
        users.getValue(UserId("50")).let { otherMember ->
            ChatSummary.Dm.EMPTY.copy(
                id = ChatId("50"),
                title = "Jacob",
                latestMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Image.EMPTY
                ),
                updatedAt = PreviewClock.now() - 3.days,
                otherUserId = otherMember.id,
                otherUser = otherMember,
            )
        },
        users.getValue(UserId("60")).let { otherMember ->
            ChatSummary.Dm.EMPTY.copy(
                id = ChatId("60"),
                title = "Ellen",
                latestMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Invite.EMPTY
                ),
                updatedAt = PreviewClock.now() - 3.days,
                otherUserId = otherMember.id,
                otherUser = otherMember,
            )
        },
    ).let { dms ->
        val list: PersistentList<ChatSummary> = dms.toImmutableList()
        // A group chat made of all direct-message partners goes first
        list.add(
            0,
            ChatSummary.Group.EMPTY.copy(
                id = ChatId("70"),
                latestMessage = ChatMessage.EMPTY.copy(
                    content = MessageContent.Sticker.EMPTY,
                ),
                title = "I'm a Group!",
                unreadCount = 222,
                updatedAt = PreviewClock.now() - 4.days,
                members = dms.mapNotNull { it.otherUserId }
                    .toImmutableSet(),
                previewMembers = dms.map { it.otherUser }.toImmutableList(),
            )
        )
    },
) {
    PreviewSurface {
        // send is a no-op, so taps in the preview change only the local top-bar mode.
        ChatsContent(
            chats = chats,
            friendIds = friendIds,
            users = users,
            send = { },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
