/*
 * Runs the create-group flow as a Circuit presenter. It picks a starting page from the screen
 * flags and merges friend ids, profiles and online statuses into a sorted, searchable friend list.
 * It loads vibes once on entry and turns each UI event into a state change. Choosing a vibe
 * creates the group with the selected friends, logs analytics and navigates to the lobby and the
 * new group's chat. Page, search text, selection and vibes are held with rememberRetained, while
 * the two creation flags use plain remember.
 */
package fm.here.ui.features.groups

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.core.analytics.Analytics
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.groups.GroupsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.vibes.VibesRepository
import fm.here.ui.features.chats.chat.ChatScreen
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.goTo
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.uicore.util.retainedFlowState
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class CreateGroupPresenter(
    private val analytics: Analytics,
    private val config: Config,
    private val friendsRepository: FriendsRepository,
    private val groupsRepository: GroupsRepository,
    private val navigator: Navigator,
    private val onlineStatusRepository: OnlineStatusRepository,
    private val screen: CreateGroupScreen,
    private val userProfileRepository: UserProfileRepository,
    private val vibesRepository: VibesRepository,
) : Presenter<CreateGroup.State> {

    @Composable
    override fun present(): CreateGroup.State {
        val scope = rememberCoroutineScope()
        // The starting page comes from two flags. Sizzle shows unless skipSizzle is set. With
        // skipSizzle and skipPickFriends both set, the flow opens on PickVibe. With only
        // skipSizzle set, it opens on PickFriends.
        var currentPage by rememberRetained {
            mutableStateOf<CreateGroup.State.CreateGroupPage>(
                when {
                    !screen.skipSizzle -> CreateGroup.State.CreateGroupPage.Sizzle
                    screen.skipPickFriends -> CreateGroup.State.CreateGroupPage.PickVibe
                    else -> CreateGroup.State.CreateGroupPage.PickFriends
                }
            )
        }
        var friendSearchQuery by rememberRetained { mutableStateOf("") }
        // Seeding from screen.friendIds means friends passed in by the caller start out selected.
        var selectedFriends by rememberRetained {
            mutableStateOf(screen.friendIds.toImmutableSet())
        }
        var creationInProgress by remember { mutableStateOf(false) }
        var errorCreatingGroup by remember { mutableStateOf(false) }
        val friendIds by rememberStateFlowAsState {
            friendsRepository.friendIds.mapState { it.result ?: emptyImmutableSet() }
        }
        // Keyed on friendIds, so the status observation is rebuilt whenever the friend set
        // changes.
        val onlineStatuses by rememberStateFlowAsState(friendIds) {
            onlineStatusRepository.observe(friendIds)
        }
        val userDisplayName by retainedFlowState("") {
            userProfileRepository.observe().mapState { it.result?.displayName ?: "" }
        }
        // snapshotFlow turns the friendIds state into a flow. flatMapLatest then drops the
        // previous profile observation each time the ids change, so profiles always match the
        // current set.
        val profiles by retainedFlowState(emptyImmutableMap()) {
            snapshotFlow { friendIds }
                .flatMapLatest { userProfileRepository.observe(it) }
                .map { it.result ?: emptyImmutableMap() }
        }
        // This list is recomputed whenever friendIds, profiles, onlineStatuses or the search query
        // change. Ids with no loaded profile are dropped, and a missing display name sorts as
        // empty. A non-blank query matches the display name or the username, ignoring case. For
        // example, "an" keeps both "Dana" and a user named "annie".
        val friends by remember {
            derivedStateOf {
                friendIds
                    .mapNotNull { profiles[it] }
                    .map { it.toDesign(onlineStatuses[it.id]) }
                    .sortedBy { it.displayName.orEmpty() }
                    .let { if (friendSearchQuery.isBlank()) it else it.filter { user ->
                        user.displayName.orEmpty().contains(friendSearchQuery, ignoreCase = true)
                                || user.username.orEmpty().contains(friendSearchQuery, ignoreCase = true)
                    } }
                    .toImmutableList()
            }
        }
        var vibes by rememberRetained {
            mutableStateOf<CreateGroup.State.VibesState>(CreateGroup.State.VibesState.Loading)
        }
        // Setting Loading first lets a reload show the loading state again. Then fold maps the
        // fetch result to Success or Error.
        suspend fun loadVibes() {
            vibes = CreateGroup.State.VibesState.Loading
            val vibesResult = vibesRepository.fetch()
            vibes = vibesResult.fold(
                onSuccess = { CreateGroup.State.VibesState.Success(it) },
                onFailure = { CreateGroup.State.VibesState.Error },
            )
        }
        // With a Unit key, the first load runs once when this composition enters. Later loads come
        // only from ReloadVibesClick.
        LaunchedEffect(Unit) {
            loadVibes()
        }
        return CreateGroup.State(
            config = config,
            currentPage = currentPage,
            isOnboarding = screen.isOnboarding,
            friends = friends,
            selectedFriends = selectedFriends,
            creationInProgress = creationInProgress,
            errorCreatingGroup = errorCreatingGroup,
            userDisplayName = userDisplayName,
            vibes = vibes,
        ) { event ->
            when (event) {
                is CreateGroup.Event.OnSizzleCreateGroupClick -> currentPage =
                    if (screen.skipPickFriends) CreateGroup.State.CreateGroupPage.PickVibe
                    else CreateGroup.State.CreateGroupPage.PickFriends
                is CreateGroup.Event.OnFriendSearchChange -> friendSearchQuery = event.query
                is CreateGroup.Event.ToggleFriendSelected -> selectedFriends =
                    if (selectedFriends.contains(event.userId)) {
                        // The sets are immutable, so remove and add return new sets. Reassigning
                        // the set is what updates the state.
                        selectedFriends.remove(event.userId)
                    } else {
                        selectedFriends.add(event.userId)
                    }
                is CreateGroup.Event.OnFriendsSelected -> currentPage = CreateGroup.State.CreateGroupPage.PickVibe
                is CreateGroup.Event.ReloadVibesClick -> scope.launch { loadVibes() }
                is CreateGroup.Event.OnVibeSelected -> run {
                    // Any earlier error is cleared before the new attempt starts.
                    errorCreatingGroup = false
                    creationInProgress = true
                    scope.launch {
                        // A display name of "Sam" gives "Sam's Group". An empty name becomes null,
                        // so no name is passed.
                        val name = userDisplayName.ifEmpty { null }?.let { "${it}'s Group" }
                        val result = groupsRepository.createGroup(
                            name = name,
                            vibeId = event.vibeId,
                            otherUserIds = selectedFriends
                        )
                        // On an error, both flags are reset so the user can retry. On success,
                        // creationInProgress stays true through navigation.
                        if (result.error != null) {
                            errorCreatingGroup = true
                            creationInProgress = false
                        }
                        // A null result ends the coroutine here, which covers the error case as
                        // well.
                        val (groupId, chatId) = result.result ?: return@launch
                        analytics.chatCreated(chatId = chatId.token, vibeId = event.vibeId.token)
                        // priorCount is 0 because the group has only just been created.
                        if (selectedFriends.isNotEmpty()) {
                            analytics.groupMembersAdded(
                                groupId = groupId.token,
                                addedCount = selectedFriends.size,
                                priorCount = 0,
                            )
                        }
                        // The lobby is passed first and then the new group's chat. The chat screen
                        // has showEditGroupNameSheet set before it is passed.
                        navigator.goTo(
                            LobbyScreen(),
                            ChatScreen(groupId).apply { showEditGroupNameSheet = true },
                        )
                    }
                }
            }
        }
    }
}
