/*
 * Builds the state for a single chat's message list and turns user events into repository calls
 * and navigation. Messages and the chat summary come from ChatRepository. The invite messages they
 * hold pick which rooms and room presences are observed, and message authors, present users and
 * typers together pick which profiles are loaded. Loading older pages runs through a one-slot
 * request queue that a single collector serves in order. Event handlers read the latest snapshot
 * values when they run, not the values from when the state was built.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.paging.LoadState
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.Emoji
import fm.here.core.data.ReactionOption
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.data.toUri
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.MessageId
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.RoomRepository
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.ui.features.mediaviewer.ImageViewer
import fm.here.ui.features.mediaviewer.VideoViewer
import fm.here.ui.features.room.RoomBouncerScreen
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.goTo
import fm.here.uicore.navigation.launchLink
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.uicore.util.retainedFlowState
import kotlinx.collections.immutable.plus
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ChatMessagesPresenter(
    private val analytics: Analytics,
    internal val chatId: ChatId,
    internal val chatRepository: ChatRepository,
    private val config: Config,
    private val navigator: Navigator,
    internal val roomPresenceRepository: RoomPresenceRepository,
    private val roomRepository: RoomRepository,
    private val userId: UserId,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<ChatMessages.State> {

    @OptIn(ExperimentalCoroutinesApi::class)
    @Composable
    override fun present(): ChatMessages.State {
        val scope = rememberCoroutineScope()

        val loadMoreQueue =
            rememberRetained {
                // With one slot and DROP_OLDEST, emit never suspends, and requests made while a
                // page is loading collapse into a single pending one. The queue is retained, but
                // its collector and pageLoadState are tied to composition.
                MutableSharedFlow<Unit>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
            }

        val pageLoadState = remember { mutableStateOf<LoadState>(LoadState.NotLoading(false)) }

        // A chat with no messages yet comes through as null and is turned into an empty list, so
        // later code can call firstOrNull and lastOrNull without null checks.
        val messages = rememberStateFlowAsState { chatRepository.messages(chatId).mapState { it ?: emptyImmutableList() } }
        val chat = rememberStateFlowAsState { chatRepository.chatSummaries.mapState { it?.get(chatId) } }
        val unreadCount = remember { derivedStateOf { chat.value?.unreadCount ?: 0 } }
        val lastReadMessageId = remember { derivedStateOf { chat.value?.lastReadMessage } }
        val showUnreadIndicatorAfterId = remember { mutableStateOf<MessageId?>(null) }
        // The marker only moves while there are unread messages. For example, with 3 unread after
        // m10 it is set to m10, and it stays at m10 after a read drops the count to 0.
        LaunchedEffect(lastReadMessageId.value, unreadCount.value) {
            if (unreadCount.value > 0) {
                showUnreadIndicatorAfterId.value = lastReadMessageId.value
            }
        }

        LaunchedEffect(loadMoreQueue) {
            // Requests are served one at a time, because collect only takes the next one after
            // getChat returns.
            loadMoreQueue.collect {
                pageLoadState.value = LoadState.Loading
                // The last loaded message is the paging cursor, so a list ending at time T asks
                // for messages before T. With an empty list the cursor is null.
                chatRepository.getChat(chatId, before = messages.value.lastOrNull()?.createdAt)
                pageLoadState.value = LoadState.NotLoading(false)
            }
        }

        // Presence
        val roomIds =
            remember {
                derivedStateOf {
                    // Only invite messages add a room, and the set drops duplicates when several
                    // invites point to the same room.
                    messages.value.mapNotNull { (it.content as? MessageContent.Invite)?.roomId }.toImmutableSet()
                }
            }
        // The set is the key, so the room observation restarts when the set of invited rooms
        // changes.
        val rooms = rememberStateFlowAsState(roomIds.value) { roomRepository.observe(roomIds.value) }

        val roomPresences =
            retainedFlowState(emptyImmutableMap()) {
                // flatMapLatest cancels the presence observation for the old id set each time the
                // set changes. Each room's users are then reduced to their ids.
                snapshotFlow { roomIds.value }
                    .flatMapLatest { ids -> roomPresenceRepository.observe(ids) }
                    .map { presence -> presence.mapValues { it.value.map { user -> user.id }.toPersistentList() }.toImmutableMap() }
            }

        val currentlyTyping =
            retainedFlowState(emptyImmutableSet()) {
                chatRepository.observeTyping(chatId)
            }

        val userIds =
            remember {
                derivedStateOf {
                    // Profiles are needed for message authors, users present in invited rooms and
                    // current typers alike. Messages without a userId add nothing.
                    messages.value.mapNotNull { it.userId }.toImmutableSet()
                        .plus(roomPresences.value.values.flatten().toImmutableSet())
                        .plus(currentlyTyping.value)
                }
            }

        // When the lookup has no result yet, an empty map is used, so users stays empty rather
        // than null.
        val profiles = rememberStateFlowAsState(userIds.value) { userProfileRepository.observe(userIds.value).mapState { it.result.orEmpty().toImmutableMap() } }
        val users = remember { derivedStateOf { profiles.value.mapValues { it.value.toDesign() }.toImmutableMap() } }

        return ChatMessages.State(
            config = config,
            currentlyTyping = currentlyTyping.value,
            messages = messages.value,
            pageLoadState = pageLoadState.value,
            rooms = rooms.value,
            roomPresences = roomPresences.value,
            userId = userId,
            users = users.value,
            showUnreadIndicatorAfterId = showUnreadIndicatorAfterId.value,
            unreadCount = unreadCount.value,
        ) { event ->
            when (event) {
                is ChatMessages.Event.LoadMore -> scope.launch { loadMoreQueue.emit(Unit) }
                is ChatMessages.Event.OnJoinRoomClick -> {
                    // The call is counted as answered before navigating, so it is recorded even
                    // when the room later cannot be entered.
                    analytics.callAnswered(event.roomId.token)
                    // Both the lobby and the room bouncer screen are passed to goTo, with the
                    // call-in-chat source.
                    navigator.goTo(
                        LobbyScreen(),
                        RoomBouncerScreen(
                            event.roomId,
                            Analytics.RoomEnteredSource.CALL_IN_CHAT,
                        ),
                    )
                }
                is ChatMessages.Event.OnMessageClick -> {
                    // The id is looked up in the loaded list at click time. An id that is no
                    // longer loaded gives null, and the click does nothing.
                    when (val content = messages.value.find { it.id == event.messageId }?.content) {
                        is MessageContent.Invite -> {
                            navigator.goTo(
                                LobbyScreen(),
                                RoomBouncerScreen(
                                    content.roomId,
                                    Analytics.RoomEnteredSource.CALL_IN_CHAT,
                                ),
                            )
                        }
                        is MessageContent.Gif -> {
                            // GIFs and stickers go to ImageViewer through their url, and images
                            // through imageUrl.
                            navigator.goTo(ImageViewer(content.url.stringValue))
                        }
                        is MessageContent.Image -> {
                            navigator.goTo(ImageViewer(content.imageUrl.stringValue))
                        }
                        is MessageContent.Sticker -> {
                            navigator.goTo(ImageViewer(content.url.stringValue))
                        }
                        is MessageContent.Text -> {
                            // A text message only reacts to a click when it carries a url, which
                            // is opened as a link.
                            content.url?.let { navigator.launchLink(it.toUri(), false) }
                        }
                        is MessageContent.Video -> {
                            navigator.goTo(VideoViewer(content.videoUrl.stringValue))
                        }
                        is MessageContent.VoiceNote,
                        is MessageContent.System,
                        is MessageContent.Unknown,
                        null,
                        -> Unit
                    }
                }
                is ChatMessages.Event.OnMessageDoubleClick -> {
                    scope.launch {
                        // Liking toggles a heart reaction. It waits for the chat summary and uses its
                        // id. Before the summary is loaded, the double click is dropped.
                        val summary = chat.value ?: return@launch
                        chatRepository.addOrRemoveReaction(summary.id, event.messageId, ReactionOption.EmojiOption(Emoji("❤️")))
                    }
                }
                is ChatMessages.Event.MarkRead -> {
                    scope.launch {
                        // The first message in the list is sent as the read point. With no
                        // messages loaded, nothing is marked.
                        messages.value.firstOrNull()?.let { chatRepository.markRead(chatId, it.id) }
                    }
                }
                is ChatMessages.Event.OnMessageLongClick -> navigator.goTo(ChatMessageOptionsSheet(chatId = chatId, messageId = event.messageId))
            }
        }
    }
}
