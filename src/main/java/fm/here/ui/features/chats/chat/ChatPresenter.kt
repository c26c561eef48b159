/*
 * Builds the Circuit UI state for one chat screen. It first finds the matching chat summary in the
 * repository's summary map, using the screen's chat id, DM partner or group id. While the
 * summaries are null the state is Loading, when none match it is Error, and otherwise it is
 * Loaded. The Loaded path layers presence, profiles, friends, nested message, pending-message and
 * room-picker presenters on top of the summary. It routes UI and room-picker events to the
 * navigator, analytics and the chat manager.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.base.data.onSuccess
import fm.here.core.analytics.Analytics
import fm.here.core.data.OnlineStatus
import fm.here.core.data.RoomIdOrAlias
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.deeplink.Deeplink
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.chat.ChatManager
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatSummary.Members.Dm
import fm.here.core.features.chat.data.ChatSummary.Members.Group
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.MessageState
import fm.here.core.features.chat.data.PendingMessage
import fm.here.core.features.chat.data.PendingMessageId
import fm.here.core.features.chat.data.toImageData
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.ui.features.chats.skin.ChatSkinPickerScreen
import fm.here.ui.features.chats.title
import fm.here.ui.features.groups.EditGroupNameSheet
import fm.here.ui.features.groups.settings.GroupAddFriendsSheet
import fm.here.ui.features.groups.settings.GroupMembersSheet
import fm.here.ui.features.groups.settings.GroupSettingsScreen
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.ui.features.profile.ProfileSheet
import fm.here.ui.features.room.RoomBouncerScreen
import fm.here.ui.features.roompicker.RoomPicker
import fm.here.ui.features.roompicker.RoomPickerPresenter
import fm.here.ui.features.templatepicker.TemplatePickerScreen
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.ComplexNavigation
import fm.here.uicore.navigation.goTo
import fm.here.uicore.navigation.launchTextShareChooser
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.uicore.util.retainedFlowState
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import java.util.NoSuchElementException

/**
 * Presenter for a single chat; the two presenter factories take the resolved chat id or
 * destination, so they can only be called after the summary lookup succeeds.
 */
class ChatPresenter(
    private val analytics: Analytics,
    private val chatManager: ChatManager,
    private val chatMessagesPresenter: (ChatId) -> ChatMessagesPresenter,
    private val chatRepository: ChatRepository,
    private val deeplinks: Deeplinks,
    private val friendsRepository: FriendsRepository,
    private val navigator: Navigator,
    private val onlineStatusRepository: OnlineStatusRepository,
    private val pendingMessagesPresenter: (MessageDestination) -> PendingMessagesPresenter,
    private val roomPickerPresenter: RoomPickerPresenter,
    private val screen: ChatScreen,
    private val userId: UserId,
    private val userProfileRepository: UserProfileRepository
) : Presenter<Chat.State> {

    /**
     * Recomposes whenever any state it reads changes, and returns a fresh Chat.State each time.
     */
    @Composable
    override fun present(): Chat.State {
        // Scope for the room-click send; it is bound to this composition, so leaving the screen
        // cancels an unfinished send.
        val scope = rememberCoroutineScope()

        // The initial value null, and a null summary map, both flow through as null, which yields
        // Chat.State.Loading at the bottom of present.
        val chatSummaryResult by rememberStateFlowAsState(null) {
            chatRepository.chatSummaries.mapState { summaries ->
                summaries?.let {
                    // The first match wins. For ByUserId only a Dm containing that user counts, so
                    // a group sharing the user is skipped. A loaded map with no match becomes a
                    // NoSuchElementException failure and then the Error state.
                    summaries.values.firstOrNull { match ->
                        when (screen) {
                            is ChatScreen.ByChatId -> match.id == screen.chatId
                            is ChatScreen.ByUserId -> match.members is Dm && match.members.contains(screen.userId)
                            is ChatScreen.ByGroupId -> match.groupId == screen.groupId
                        }
                    }?.let { Result.success(it) } ?: Result.failure(NoSuchElementException())
                }
            }
        }

        // Result.map runs this composable block only while the lookup succeeds, so every remember
        // below is dropped if the result turns into a failure.
        return chatSummaryResult
            ?.map { summary ->
                val chat by rememberUpdatedState(summary)

                // Keyed on chat.members, so the presence subscription is rebuilt when membership
                // changes.
                val onlineStatusMap by rememberStateFlowAsState(chat.members) {
                    onlineStatusRepository.observe(chat.members.all().toSet())
                }

                // Runs once per entry into the Loaded branch. The online count is read from the
                // presence map as it stands when the effect starts.
                LaunchedEffect(Unit) {
                    val type = chat.members
                    if (type !is Dm) {
                        val openCount = onlineStatusMap.values.count { it == OnlineStatus.Online }
                        analytics.groupViewed(
                            groupId = chat.groupId.token,
                            memberCount = chat.members.all().size,
                            onlineMemberCount = openCount
                        )
                    }
                }

                // Setting the flag on the screen object stops the sheet from reopening when chat
                // updates re-launch this effect. DMs leave the flag untouched.
                LaunchedEffect(screen, chat) {
                    if (screen.showEditGroupNameSheet && chat.members !is Dm) {
                        screen.showEditGroupNameSheet = false
                        navigator.goTo(EditGroupNameSheet(chat.groupId))
                    }
                }

                // Null while friends are unknown; later code treats null as no friends for the
                // hasFriends flag and for the profile target.
                val friendsResult by rememberStateFlowAsState {
                    friendsRepository.friendIds.mapState { result -> result.result }
                }
                // Drives the badge, e.g. an unread count of 3 gives true and 0 gives false.
                val containsChat by remember { derivedStateOf { chat.unreadCount > 0 } }

                // snapshotFlow re-emits when the member list changes, and transformLatest cancels
                // the previous profile subscription. A missing result becomes an empty map.
                val allUsers by retainedFlowState(emptyImmutableMap()) {
                    snapshotFlow { chat.members.all() }
                        .transformLatest { userIds -> emitAll(userProfileRepository.observe(userIds.toSet())) }
                        .map { result -> result.result.orEmpty().toImmutableMap() }
                }
                // Design-layer profiles keyed by user id, used to build the chat title.
                val users by remember {
                    derivedStateOf {
                        allUsers
                            .mapValues { (_, profile) -> profile.toDesign() }
                            .toImmutableMap()
                    }
                }

                // A Dm yields zero or one id, because otherUserId may be null. A Group yields its
                // full memberIds list in order.
                val memberIds by remember {
                    derivedStateOf {
                        when (val members = chat.members) {
                            is Dm -> listOfNotNull(members.otherUserId).toImmutableList()
                            is Group -> members.memberIds.toImmutableList()
                        }
                    }
                }

                // Members whose profile is not in allUsers yet are skipped, so this list can be
                // shorter than memberIds.
                val members by remember {
                    derivedStateOf {
                        memberIds.mapNotNull { memberId -> allUsers[memberId]?.toDesign() }
                            .toImmutableList()
                    }
                }

                // Online members plus the current user, keyed by user id
                val boidUsers by remember {
                    // Example: memberIds [a, b, c] with a and b online and no profile for b gives
                    // keys a and the current user. associateBy keeps one entry when the current
                    // user also appears online in memberIds.
                    derivedStateOf {
                        memberIds
                            .filter { onlineStatusMap[it] == OnlineStatus.Online }
                            .plus(userId)
                            .mapNotNull { allUsers[it]?.toDesign() }
                            .associateBy { it.id }
                            .toImmutableMap()
                    }
                }

                // Open flag owned here. Both picker events close it, and
                // Chat.Event.SetRoomPickerIsOpen sets it from the UI.
                var roomPickerIsOpen by remember { mutableStateOf(false) }
                // The picker receives the ids of boidUsers, which include the current user, and
                // copy replaces its event handling with the branches below.
                val roomPickerState = roomPickerPresenter
                    .present(otherUserIds = boidUsers.keys.toImmutableSet())
                    .copy { event ->
                        when (event) {
                            is RoomPicker.Event.OnCreateRoomClicked -> {
                                // The picker closes before navigating, so it is not left open
                                // behind the template picker.
                                roomPickerIsOpen = false

                                navigator.goTo(
                                    screen = TemplatePickerScreen(
                                        groupId = chat.groupId
                                    )
                                )
                            }

                            is RoomPicker.Event.OnRoomClicked -> scope.launch {
                                // The picker closes as soon as the coroutine starts, before the
                                // send result is known.
                                roomPickerIsOpen = false

                                // A DM gets an Invite message for the room, while any other chat
                                // gets a text carrying the room deeplink URL. Only the first send
                                // result is inspected, and if that result is missing or not a
                                // success nothing further happens.
                                chatManager
                                    .send(
                                        chatId = chat.id,
                                        messages = listOf(
                                            PendingMessage.Sendable(
                                                id = PendingMessageId.new(),
                                                content = when (chat.members) {
                                                    is Dm -> MessageContent.Invite(
                                                        roomId = event.roomId
                                                    )

                                                    else -> MessageContent.Text(
                                                        message = "Join me in " +
                                                            deeplinks
                                                                .formatUrl(
                                                                    Deeplink.Authed
                                                                        .RoomDeeplink(
                                                                            roomIdOrAlias = RoomIdOrAlias(event.roomId.token)
                                                                        )
                                                                )
                                                                .toString(),
                                                    )
                                                },
                                                state = MessageState.InProgress,
                                            )
                                        )
                                    )
                                    .firstOrNull()
                                    ?.onSuccess { (id) ->
                                        analytics.chatMessageSent(
                                            source = Analytics.ChatMessageSentSource.OTHER,
                                            chatId = id.token,
                                            types = setOf(Analytics.ChatMessageType.INVITE),
                                            inviteSource = Analytics.InviteSource.CHAT_SCREEN,
                                            mediaDuration = null,
                                            memberCount = null,
                                            onlineMemberCount = null
                                        )

                                        // Same two-screen navigation as Chat.Event.OnRoomClick,
                                        // but tagged with the call-in-chat entry source.
                                        navigator.goTo(
                                            LobbyScreen(),
                                            RoomBouncerScreen(
                                                roomId = event.roomId,
                                                source = Analytics.RoomEnteredSource.CALL_IN_CHAT
                                            )
                                        )
                                    }
                            }
                        }
                    }
                // Keyed on chat.id, so summary updates for the same chat reuse the existing
                // messages presenter and its state.
                val chatPresenter = remember(key1 = chat.id) {
                    chatMessagesPresenter(chat.id)
                }
                val chatMessages = chatPresenter.present()

                // The DM or group destination is fixed when the presenter is created for this chat
                // id.
                val pendingPresenter = remember(key1 = chat.id) {
                    pendingMessagesPresenter(
                        when (chat.members) {
                            is Dm -> MessageDestination.DmChat(chatId = chat.id)
                            else -> MessageDestination.GroupChat(
                                chatId = chat.id,
                                groupId = chat.groupId
                            )
                        }
                    )
                }
                // Presented on every recomposition alongside the messages state, and both are
                // passed into Loaded.
                val pendingMessages = pendingPresenter.present()

                // The background prefers the theme skin image and falls back to the legacy
                // background. hasFriends is false both while friends are unknown and when the list
                // is empty.
                Chat.State.Loaded(
                    chatId = chat.id,
                    isDm = chat.members is Dm,
                    badgeChat = containsChat,
                    name = chat.title(users),
                    theme = chat.theme,
                    background = chat.theme?.skin?.background?.toImageData()
                        ?: chat.backgroundLegacy,
                    boidUsers = boidUsers,
                    members = members,
                    messagesState = chatMessages,
                    pendingMessagesState = pendingMessages,
                    roomPickerIsOpen = roomPickerIsOpen,
                    roomPickerState = roomPickerState,
                    hasFriends = !friendsResult.isNullOrEmpty()
                ) { event ->
                    when (event) {
                        is Chat.Event.GoBack -> navigator.pop()

                        is Chat.Event.GoToFullChat -> navigator.goTo(
                            ComplexNavigation.GoToNewScreen(ChatScreen(chat.id))
                        )

                        is Chat.Event.GoToSkinPicker -> navigator.goTo(
                            ChatSkinPickerScreen(chat.groupId)
                        )

                        is Chat.Event.GoToSettings -> navigator.goTo(
                            GroupSettingsScreen(chat.groupId)
                        )

                        is Chat.Event.OnAddFriendClick -> navigator.goTo(
                            GroupAddFriendsSheet(chat.groupId)
                        )

                        is Chat.Event.OnAddRoomClick -> navigator.goTo(
                            TemplatePickerScreen(chat.groupId)
                        )

                        is Chat.Event.OnShareLinkClick -> {
                            // memberCount counts only members whose profiles have loaded, not
                            // every member id.
                            analytics.groupLinkShared(
                                groupId = chat.groupId.token,
                                memberCount = members.size,
                                source = Analytics.GroupLinkSharedSource.GROUP_CHAT
                            )
                            // Shares the join-group deeplink as plain text through the system
                            // share chooser.
                            navigator.launchTextShareChooser(
                                deeplinks
                                    .formatUrl(
                                        Deeplink.Authed.JoinGroupDeeplink(groupId = chat.groupId)
                                    )
                                    .toString()
                            )
                        }

                        is Chat.Event.OnProfileClick -> {
                            // The boid click is logged only for profile taps that come from a
                            // boid, in addition to the profile-open event.
                            if (event.fromBoid) {
                                analytics.boidClicked(
                                    source = when (chat.members) {
                                        is Dm -> Analytics.BoidClickedSource.CHAT_DM
                                        is Group -> Analytics.BoidClickedSource.CHAT_GROUP
                                    }
                                )
                            }

                            // FRIEND only when the friend list has loaded and contains the user.
                            // An unknown list falls through to OTHER.
                            analytics.profileOpened(
                                source = Analytics.ProfileOpenedSource.CHAT,
                                target = if (friendsResult?.contains(event.userId) == true) {
                                    Analytics.ProfileTarget.FRIEND
                                } else {
                                    Analytics.ProfileTarget.OTHER
                                }
                            )

                            // The profile sheet opens for every profile click, whether or not it
                            // came from a boid.
                            navigator.goTo(ProfileSheet(profileUserId = event.userId))
                        }

                        is Chat.Event.OnMembersClick -> navigator.goTo(
                            GroupMembersSheet(chat.groupId)
                        )

                        is Chat.Event.OnRoomClick -> navigator.goTo(
                            LobbyScreen(),
                            RoomBouncerScreen(
                                roomId = event.roomId,
                                source = Analytics.RoomEnteredSource.GROUP
                            )
                        )

                        is Chat.Event.OnTopBarClick -> {
                            // In a DM whose other user is null, tapping the top bar does nothing.
                            // Groups open group settings.
                            when (val members = chat.members) {
                                is Dm -> members.otherUserId?.let { otherUserId ->
                                    navigator.goTo(ProfileSheet(otherUserId))
                                }

                                is Group -> navigator.goTo(GroupSettingsScreen(chat.groupId))
                            }
                        }

                        is Chat.Event.SetRoomPickerIsOpen -> {
                            // Only changes local state, and the next recomposition passes the new
                            // value into roomPickerIsOpen.
                            roomPickerIsOpen = event.isOpen
                        }
                    }
                }
            }
            ?.fold(
                onSuccess = { chat -> chat },
                onFailure = { Chat.State.Error(it.message) }
            )
            ?: Chat.State.Loading
    }
}
