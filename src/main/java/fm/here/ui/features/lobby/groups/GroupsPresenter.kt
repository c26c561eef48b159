/*
 * Builds the lobby groups screen state in Compose by combining friend, chat, profile and lobby
 * room presence flows with the state of the boids and chat-list child presenters. UI events come
 * back through the lambda passed to Groups.State. Several handlers log an analytics click before
 * pushing a sheet or chat screen onto the navigator. Handlers read the values from the latest
 * composition, such as the create-group flags and the current mood.
 */
package fm.here.ui.features.lobby.groups

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.lobby.LobbyRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.ui.features.chats.ChatListPresenter
import fm.here.ui.features.chats.chat.ChatScreen
import fm.here.ui.features.contacts.InviteContactsSheet
import fm.here.ui.features.groups.CreateGroupSheet
import fm.here.ui.features.lobby.background.EditLobbyBackgroundSheet
import fm.here.ui.features.lobby.boids.Boids
import fm.here.ui.features.lobby.boids.BoidsPresenter
import fm.here.ui.features.lobby.call.CallFriendsSheet
import fm.here.ui.features.lobby.message.MessageFriendsSheet
import fm.here.ui.features.lobby.rooms.RoomsSheet
import fm.here.ui.features.profile.EditMoodSheet
import fm.here.ui.features.profile.ProfileSheet
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.retainedFlowState
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transformLatest

/**
 * Each collaborator comes in through the constructor. The navigator and userId stay fixed for the
 * life of the presenter.
 */
class GroupsPresenter(
    private val analytics: Analytics,
    private val boidsPresenter: BoidsPresenter,
    private val chatListPresenter: ChatListPresenter,
    private val chatRepository: ChatRepository,
    private val config: Config,
    private val friendsRepository: FriendsRepository,
    private val lobbyRepository: LobbyRepository,
    private val navigator: Navigator,
    private val roomPresenceRepository: RoomPresenceRepository,
    private val userId: UserId,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<Groups.State> {

    @Composable
    override fun present(): Groups.State {
        val hasFriends by rememberStateFlowAsState {
            // This is a nullable Boolean. It is null while the friend list has no result yet, and
            // true or false once the list is known.
            friendsRepository.friendIds.mapState { it.result?.isNotEmpty() }
        }
        val noGroups by rememberStateFlowAsState {
            // A null summary map is treated as empty. Since all() on no entries is true, having no
            // chats at all counts as having no groups. For example, one DM plus one group chat
            // gives false.
            chatRepository.chatSummaries.mapState {
                (it ?: emptyMap()).values.all { chatSummary -> chatSummary.members is ChatSummary.Members.Dm }
            }
        }
        val userProfile by rememberStateFlowAsState {
            // Stays null until the repository produces a result. After that, the mood handler and
            // the user field read it.
            userProfileRepository.observe().mapState { it.result }
        }
        // Number of lobby rooms that currently have anyone present.
        val activeRoomCount by retainedFlowState(0) {
            // mapNotNull skips lobby emissions that have no result, so the count holds its initial
            // 0 until the lobby loads. transformLatest drops the previous presence subscription
            // whenever a new room list arrives, so only the current rooms are watched.
            lobbyRepository.observe().mapNotNull { it.result }.transformLatest {
                emitAll(
                    roomPresenceRepository.observe(it.rooms.map { it.roomId })
                )
            }.map {
                // Example: presence entries with 2, 0 and 1 members give a count of 2.
                it.values.count { it.isNotEmpty() }
            }
        }
        // Both child presenters run on every composition. boidsState is kept because the boids
        // selector event is forwarded to it.
        val boidsState = boidsPresenter.present()
        val chatListState = chatListPresenter.present()

        return Groups.State(
            config = config,
            boidsState = boidsState,
            chatsState = chatListState,
            hasFriends = hasFriends,
            activeRoomCount = activeRoomCount,
            user = userProfile?.toDesign()
        ) { event ->
            when (event) {
                is Groups.Event.OnAddFriendClick -> {
                    analytics.lobbyDialButtonClicked(Analytics.LobbyDialButtonClickedTarget.ADD_FRIEND)
                    navigator.goTo(InviteContactsSheet())
                }

                is Groups.Event.OnNewMessageClick -> {
                    analytics.lobbyDialButtonClicked(Analytics.LobbyDialButtonClickedTarget.NEW_MESSAGE)
                    navigator.goTo(MessageFriendsSheet())
                }

                is Groups.Event.OnCallFriendClick -> {
                    analytics.lobbyDialButtonClicked(Analytics.LobbyDialButtonClickedTarget.CALL_FRIEND)
                    navigator.goTo(CallFriendsSheet())
                }

                is Groups.Event.OnCreateGroupClick -> {
                    analytics.lobbyDialButtonClicked(Analytics.LobbyDialButtonClickedTarget.NEW_GROUP)
                    // hasFriends != true is true both when the friend list is still unknown and
                    // when it is empty. !noGroups is true only if at least one chat is not a DM.
                    navigator.goTo(CreateGroupSheet(hasFriends != true, !noGroups))
                }

                is Groups.Event.OnDialButtonClick -> {
                    // This only records whether the dial opened or closed. There is no navigation.
                    analytics.lobbyDialButtonClicked(if (event.open) Analytics.LobbyDialButtonClickedTarget.OPENED else Analytics.LobbyDialButtonClickedTarget.CLOSED)
                }

                is Groups.Event.OnGroupClick -> navigator.goTo(ChatScreen(event.groupId))

                is Groups.Event.OnChatClick -> navigator.goTo(ChatScreen(chatId = event.chatId))

                is Groups.Event.OnAvatarClick -> {
                    analytics.profileOpened(Analytics.ProfileOpenedSource.LOBBY, Analytics.ProfileTarget.SELF)
                    // userId is the presenter's own user, which matches the SELF profile target in
                    // the analytics call above.
                    navigator.goTo(ProfileSheet(userId))
                }

                is Groups.Event.OnMoodClick -> navigator.goTo(EditMoodSheet(userProfile?.mood))

                is Groups.Event.OnRoomsClick -> navigator.goTo(RoomsSheet())

                is Groups.Event.OnChangeBackgroundClick -> navigator.goTo(EditLobbyBackgroundSheet())

                is Groups.Event.OnBoidsSelectorVisibilityChange -> boidsState.send(Boids.Event.ShowSelector(event.visible))
            }
        }
    }
}
