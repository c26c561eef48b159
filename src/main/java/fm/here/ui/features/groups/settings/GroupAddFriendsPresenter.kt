/*
 * Drives a screen for picking friends to add to a group. It turns the group's current members, the
 * user's friend ids, and those friends' profiles and online status into screen state, and keeps a
 * set of selected ids that each click toggles. Profile and status streams are rebuilt whenever the
 * friend id set changes. The add action sends the selection to the groups repository, logs
 * analytics and leaves the screen on success.
 */
package fm.here.ui.features.groups.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.groups.GroupsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState

import fm.here.core.data.GroupId
import kotlinx.coroutines.launch

class GroupAddFriendsPresenter(
  private val analytics: Analytics,
  private val chatRepository: ChatRepository,
  private val friendsRepository: FriendsRepository,
  private val groupId: GroupId,
  private val groupsRepository: GroupsRepository,
  private val navigator: Navigator,
  private val onlineStatusRepository: OnlineStatusRepository,
  private val userProfileRepository: UserProfileRepository,
) : Presenter<GroupAddFriends.State> {

  @Composable
  override fun present(): GroupAddFriends.State {
    val alreadyMembers by rememberStateFlowAsState {
      // A missing chat or a failed load gives an empty member set instead of an error.
      chatRepository.observe(groupId).mapState { it?.getOrNull()?.members?.all().orEmpty().toImmutableSet() }
    }
    var selectedFriends by remember {
      mutableStateOf(emptyImmutableSet<UserId>())
    }
    val friendsIds by rememberStateFlowAsState {
      friendsRepository.friendIds.mapState { it.result.orEmpty().toImmutableSet() }
    }
    // Keyed on friendsIds, so the profile subscription is rebuilt for each new id set; the online
    // status stream below is keyed the same way.
    val profiles by rememberStateFlowAsState(friendsIds) {
      userProfileRepository.observe(friendsIds).mapState { it.result.orEmpty() }
    }
    val onlineStatus by rememberStateFlowAsState(friendsIds) {
      onlineStatusRepository.observe(friendsIds)
    }
    var inProgress: Boolean by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // Recomputes whenever friendsIds, profiles or onlineStatus change. Ids with no loaded profile
    // are skipped, so with ids {a, b} and only a's profile loaded the list holds just a. Friends
    // are sorted by display name, falling back to username.
    val friends by remember {
      derivedStateOf {
        friendsIds.mapNotNull { id ->
          profiles[id]?.toDesign(onlineStatus[id])
        }
          .sortedBy { it.displayName ?: it.username }
          .toImmutableList()
      }
    }

    return GroupAddFriends.State(
      friends = friends,
      selectedFriends = selectedFriends,
      alreadyMembers = alreadyMembers,
      inProgress = inProgress
    ) { event ->
      when (event) {
        is GroupAddFriends.Event.OnAddMembersClick -> coroutineScope.launch {
          inProgress = true
          // The member count is read before the suspend call, so analytics gets the group size
          // from before the add.
          val alreadyInGroup = alreadyMembers.size
          val result = groupsRepository.addMembers(
            groupId = groupId,
            newMemberIds = selectedFriends
          )

          if (result.isSuccess) {
            analytics.groupMembersAdded(
              groupId = groupId.token,
              addedCount = selectedFriends.size,
              priorCount = alreadyInGroup
            )
            navigator.pop()
          }
          // On success the screen is left, so the progress flag is only reset on failure
          if (result.exceptionOrNull() != null) {
            inProgress = false
          }
        }
        is GroupAddFriends.Event.OnFriendClicked -> {
          // Clicking a selected id removes it and clicking any other id adds it; the result
          // replaces the state value, which triggers recomposition.
          selectedFriends = selectedFriends.run {
            if (contains(event.friendUserId)) {
              remove(event.friendUserId)
            } else {
              add(event.friendUserId)
            }
          }
        }

        is GroupAddFriends.Event.GoBack -> navigator.pop()
      }
    }
  }
}
