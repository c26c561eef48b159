/*
 * Builds the screen state for picking friends to message by merging the friend list, online
 * statuses and profiles from three repositories into one sorted list, and tracking which friends
 * are selected. Friend ids feed both the status observation and the profile observation, and the
 * list is derived from all three. The current selection is handed to the chat picker presenter on
 * each composition, so its state follows every toggle.
 */
package fm.here.ui.features.lobby.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.ui.features.chatpicker.ChatPickerPresenter
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.uicore.util.retainedFlowState
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

class MessageFriendsPresenter(
    private val chatPickerPresenter: ChatPickerPresenter,
    private val friendsRepository: FriendsRepository,
    private val onlineStatusRepository: OnlineStatusRepository,
    private val userProfileRepository: UserProfileRepository
) : Presenter<MessageFriends.State> {

    @OptIn(ExperimentalCoroutinesApi::class)
    @Composable
    override fun present(): MessageFriends.State {
        // Kept as a persistent set so each toggle yields a new set, and assigning it triggers
        // recomposition.
        var selectedUserIds by remember {
            mutableStateOf<PersistentSet<UserId>>(emptyImmutableSet())
        }
        // A missing friends result is treated as having no friends.
        val friendIds by rememberStateFlowAsState {
            friendsRepository.friendIds.mapState { friendIds ->
                friendIds.result ?: emptySet()
            }
        }

        val statuses by rememberStateFlowAsState(friendIds) {
            onlineStatusRepository.observe(friendIds)
        }

        // Starts as an empty map, and flatMapLatest drops the profile observation for an older id
        // set once friendIds changes.
        val profiles by retainedFlowState(emptyImmutableMap()) {
            snapshotFlow {
                friendIds
            }.flatMapLatest {
                userProfileRepository.observe(it)
            }.map {
                it.result.orEmpty().toImmutableMap()
            }
        }

        // Reads only snapshot state, so derivedStateOf recomputes when ids, profiles or statuses
        // change. Friends whose profile has not loaded yet are left out rather than shown half
        // empty.
        val friends by remember {
            derivedStateOf {
                // All friends, sorted by name (falling back to username)
                friendIds.mapNotNull { userId ->
                    profiles[userId]?.toDesign(statuses[userId])
                }.sortedBy { it.displayName ?: it.username }.toImmutableList()
            }
        }

        // Called on every composition so the picker always sees the latest selection.
        val chatPickerState = chatPickerPresenter.present(selectedUserIds)

        // Remembered once but reads and writes the delegated state, so it never acts on a stale
        // selection.
        val eventSink: (MessageFriends.Event) -> Unit = remember {
            fun(event: MessageFriends.Event) {
                when (event) {
                    is MessageFriends.Event.OnFriendClick -> {
                        // Toggles membership: with {a}, clicking a gives {} and clicking b gives
                        // {a, b}.
                        selectedUserIds = event.friendUserId.let { userId ->
                            if (userId in selectedUserIds) {
                                selectedUserIds.remove(userId)
                            } else {
                                selectedUserIds.add(userId)
                            }
                        }
                    }
                }
            }
        }

        return MessageFriends.State(
            chatPickerState,
            friends,
            selectedUserIds,
            send = eventSink
        )
    }
}
