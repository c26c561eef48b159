/*
 * Builds the state for choosing friends to call. It keeps a set of selected friend IDs and streams
 * the friend ID set from the friends repository. Those IDs are used to observe profiles and online
 * statuses, which are merged into summaries sorted by display name, falling back to username. The
 * selection is also passed to the room picker presenter, and click events toggle a friend in or
 * out of it.
 */
package fm.here.ui.features.lobby.call

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.data.OnlineStatus
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.profile.data.UserProfile
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.roompicker.RoomPickerPresenter
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

class CallFriendsPresenter(
    private val friendsRepository: FriendsRepository,
    private val onlineStatusRepository: OnlineStatusRepository,
    private val roomPickerPresenter: RoomPickerPresenter,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<CallFriends.State> {
    @Composable
    override fun present(): CallFriends.State {
        // The selection is kept in remembered Compose state so it survives recomposition. The set
        // is persistent, so each toggle assigns a new instance, which triggers a recomposition.
        var selectedFriends: PersistentSet<UserId> by remember { mutableStateOf(emptyImmutableSet()) }

        // This runs on every composition with the current selection, so the room picker always
        // sees the latest chosen friends.
        val roomPickerState = roomPickerPresenter.present(selectedFriends)

        // A missing result maps to an empty set, so the later lookups see no friends rather than
        // null.
        val friendIds: PersistentSet<UserId> by rememberStateFlowAsState {
            friendsRepository
                .friendIds
                .mapState { (it.result ?: setOf()).toImmutableSet() }
        }
        val profiles: PersistentMap<UserId, UserProfile> by rememberStateFlowAsState(friendIds) {
            userProfileRepository
                .observe(friendIds)
                .mapState {
                    it.result
                        .orEmpty()
                        .values
                        .sortedBy { it.displayName ?: it.username }
                        .associateBy { it.id }
                        .toImmutableMap()
                }
        }
        val onlineStatuses: PersistentMap<UserId, OnlineStatus> by rememberStateFlowAsState(friendIds) {
            onlineStatusRepository.observe(friendIds)
        }
        val friends: PersistentList<UserSummary> by remember {
            derivedStateOf {
                // mapNotNull drops any friend whose profile has not arrived yet. A missing online
                // status is passed to toDesign as null.
                friendIds
                    .mapNotNull { friendId -> profiles[friendId]?.toDesign(onlineStatuses[friendId]) }
                    .sortedBy { it.displayName ?: it.username }
                    .toImmutableList()
            }
        }

        return CallFriends.State(friends, selectedFriends, roomPickerState) { event ->
            when (event) {
                is CallFriends.Event.OnFriendClicked -> {
                    val friendId = event.friendUserId

                    // Toggles membership: with {a} selected, clicking a gives {} and clicking b
                    // gives {a, b}.
                    selectedFriends = if (friendId in selectedFriends) {
                        selectedFriends.remove(friendId)
                    } else {
                        selectedFriends.add(friendId)
                    }
                }
            }
        }
    }
}
