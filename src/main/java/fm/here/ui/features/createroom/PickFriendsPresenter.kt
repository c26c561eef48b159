/*
 * Builds the friend-picker screen state by reading the friend id set, then observing profiles and
 * online statuses for those ids, and joining the three into one sorted list of display entries.
 * The ids picked so far are held in local Compose state and change only through the remembered
 * event callback. The callback pops back, moves to TemplatePickerScreen with the current
 * selection, or toggles one friend in or out of it. A friend whose profile has not arrived yet is
 * left out of the list until it does.
 */
package fm.here.ui.features.createroom

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.ui.features.createroom.PickFriends.Event
import fm.here.ui.features.createroom.PickFriends.Event.GoBack
import fm.here.ui.features.createroom.PickFriends.Event.OnContinue
import fm.here.ui.features.createroom.PickFriends.Event.OnFriendClicked
import fm.here.ui.features.createroom.PickFriends.State
import fm.here.ui.features.templatepicker.TemplatePickerScreen
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState

class PickFriendsPresenter(
    private val friendsRepository: FriendsRepository,
    private val navigator: Navigator,
    private val onlineStatusRepository: OnlineStatusRepository,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<State> {

    @Composable
    override fun present(): State {
        // The selection starts empty and lives only in this composition's remembered state, so
        // nothing outside this presenter sees it until OnContinue hands it on.
        val selectedFriendsState = remember { mutableStateOf(emptyImmutableSet<UserId>()) }
        val friendIdsState = rememberStateFlowAsState {
            friendsRepository.friendIds
                .mapState { it.result.orEmpty().toImmutableSet() }
        }
        // Both the profile and status observations are keyed on the current friend id set, so they
        // are requested for exactly the ids the first flow holds; a null result becomes an empty
        // map.
        val userProfilesState = rememberStateFlowAsState(key = friendIdsState.value) {
            userProfileRepository.observe(userIds = friendIdsState.value)
                .mapState { it.result.orEmpty() }
        }
        val onlineStatusesState = rememberStateFlowAsState(key = friendIdsState.value) {
            onlineStatusRepository.observe(userIds = friendIdsState.value)
        }
        // The list is recomputed whenever the ids, profiles or statuses change; it sorts by
        // displayName, falling back to username when that is null, so a friend with no display
        // name and username "zed" sorts as "zed".
        val friendsState = remember {
            derivedStateOf {
                friendIdsState.value.mapNotNull { friendId ->
                    val friendProfile = userProfilesState.value[friendId]
                    friendProfile
                        ?.toDesign(
                            onlineStatus = onlineStatusesState.value[friendId],
                        )
                }.sortedBy { it.displayName ?: it.username }.toImmutableList()
            }
        }

        // The lambda is remembered per presenter and reads the selection at event time, so
        // OnContinue always sends the latest set rather than one captured at first composition.
        val onEvent: (Event) -> Unit = remember(this) {
            { event: Event ->
                when (event) {
                    is GoBack -> {
                        navigator.pop()
                    }
                    is OnContinue -> {
                        navigator.goTo(TemplatePickerScreen(friends = selectedFriendsState.value))
                    }
                    is OnFriendClicked -> {
                        // Clicking toggles membership, so two clicks on the same id give back the
                        // original set; the set returned by remove or add is written back to the
                        // state.
                        selectedFriendsState.value = if (selectedFriendsState.value.contains(event.friendUserId)) {
                            selectedFriendsState.value.remove(event.friendUserId)
                        } else {
                            selectedFriendsState.value.add(event.friendUserId)
                        }
                    }
                }
            }
        }
        return State(
            friends = friendsState.value,
            selectedFriends = selectedFriendsState.value,
            send = onEvent,
        )
    }
}
