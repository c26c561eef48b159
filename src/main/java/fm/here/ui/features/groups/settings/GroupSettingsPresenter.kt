/*
 * Builds the UI state for a group chat's settings screen and handles that screen's events. The
 * state comes from the observed chat summary, the user's friend ids and the members' profiles.
 * present() returns Loading until the chat flow first emits, Error if that emission is a failure,
 * and otherwise a Loaded state whose event callback navigates or launches repository calls in the
 * composition's coroutine scope. Local Compose flags for the pending name, saving, notification
 * toggling, leaving and the feedback banner are set around those calls and read into the next
 * Loaded state, so the UI shows work in flight.
 */
package fm.here.ui.features.groups.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.core.analytics.Analytics
import fm.here.core.data.GroupId
import fm.here.core.data.MemberRole
import fm.here.core.data.UpdatableField
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.deeplink.Deeplink
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.toImageData
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.groups.GroupsRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.design.media.MediaSource
import fm.here.ui.features.chats.title
import fm.here.ui.features.feedback.Feedback
import fm.here.ui.features.feedback.FeedbackSheet
import fm.here.ui.features.groups.settings.GroupSettings.State
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.uicore.circuit.rememberAnsweringNavigator
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.launchTextShareChooser
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.uicore.util.retainedFlowState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

class GroupSettingsPresenter(
  private val analytics: Analytics,
  private val chatRepository: ChatRepository,
  private val config: Config,
  private val deeplinks: Deeplinks,
  private val friendsRepository: FriendsRepository,
  private val groupId: GroupId,
  private val groupsRepository: GroupsRepository,
  private val navigator: Navigator,
  private val userProfileRepository: UserProfileRepository,
) : Presenter<GroupSettings.State> {
  @Composable
  override fun present(): State {
    val scope = rememberCoroutineScope()

    // A null value means the flow has not emitted yet, which maps to Loading below.
    val state by rememberStateFlowAsState { chatRepository.observe(groupId) }

    val chatResult = state ?: return State.Loading
    val summary = chatResult.getOrNull() ?: return State.Error
    // rememberUpdatedState lets coroutines and derived states created in earlier compositions read
    // the newest summary instead of the one they first captured.
    val chat by rememberUpdatedState(summary)

    // Any DM chat throws IllegalStateException here, so only group chats reach the rest of this
    // method.
    if (chat.members is ChatSummary.Members.Dm) {
      error("This screen needs to be migrated for DMs")
    }

    // Null means no edit is pending. SetNewName sets it and a successful save clears it.
    // rememberSaveable keeps an unsaved edit across recreation.
    var newName by rememberSaveable { mutableStateOf<String?>(null) }
    val hasChanges by remember { derivedStateOf { newName != null } }

    var isSaving by remember { mutableStateOf(false) }
    // For example, with newName "Trip" and no save running, the result is whatever
    // isValidGroupName says. When newName is null, hasChanges is false, so the fallback to true
    // never enables saving on its own.
    val canSave by remember {
      derivedStateOf { hasChanges && !isSaving && (newName?.let { with(GroupsRepository) { it.isValidGroupName() } } ?: true) }
    }

    val hasFriends by rememberStateFlowAsState {
      // A missing friend-id result counts as having no friends.
      friendsRepository.friendIds.mapState { (it.result ?: emptySet()).isNotEmpty() }
    }

    // Observe profiles so we can get name info
    val profiles by retainedFlowState(emptyImmutableMap()) {
      // snapshotFlow emits again whenever the member set changes, and flatMapLatest drops the
      // previous profile subscription. A missing result becomes an empty map.
      snapshotFlow { chat.members.all().toImmutableSet() }
        .flatMapLatest { userProfileRepository.observe(it) }
        .map { result -> (result.result ?: emptyMap()).mapValues { (_, v) -> v.toDesign() }.toImmutableMap() }
    }

    // Members without a loaded profile are left out, so this list can be shorter than the chat's
    // member set.
    val members by remember { derivedStateOf { chat.members.all().mapNotNull { profiles[it] }.toImmutableList() } }

    var updatingNotifications by remember { mutableStateOf(false) }

    var leavingInProgress by remember { mutableStateOf(false) }

    var showFeedbackSentMessage by remember { mutableStateOf(false) }

    val feedbackNavigator =
      rememberAnsweringNavigator<Feedback.Result>(navigator) { result ->
        if (result.result) {
          // The banner is shown only when the feedback sheet reports true. It is hidden again
          // after three seconds.
          scope.launch {
            showFeedbackSentMessage = true
            delay(3.seconds)
            showFeedbackSentMessage = false
          }
        }
      }

    // A pending edit takes the place of the chat's title, so the screen echoes what the user
    // typed.
    val title = newName ?: chat.title(profiles)
    val font = chat.theme?.primaryFont

    val notifications = if (chat.isNotificationsOn) {
        State.Notifications.Unmuted(updating = updatingNotifications)
      } else {
        State.Notifications.Muted(updating = updatingNotifications)
      }

    return State.Loaded(
      config = config,
      name = title,
      primaryFont = font,
      background = (chat.theme?.skin?.background?.toImageData() ?: chat.backgroundLegacy)?.toDesign(MediaSource.AssetType.ChatAsset),
      members = members,
      notifications = notifications,
      leaveInfo = State.LeaveInfo(
      isOwner = chat.role == MemberRole.OWNER,
        canBeDeleted = chat.members.all().size == 1,
        inProgress = leavingInProgress,
      ),
      hasFriends = hasFriends,
      canSave = canSave,
      isSaving = isSaving,
      showFeedbackSentMessage = showFeedbackSentMessage,
    ) { event ->
      when (event) {
        is GroupSettings.Event.GoBack -> navigator.pop()
        is GroupSettings.Event.OnAddFriendsClick -> {
          navigator.goTo(GroupAddFriendsSheet(groupId))
        }
        is GroupSettings.Event.OnMembersClick -> {
          navigator.goTo(GroupMembersScreen(groupId))
        }
        is GroupSettings.Event.OnGiveFeedbackClick -> {
          feedbackNavigator.goTo(
            FeedbackSheet(
              FeedbackSheet.FeedbackSource.Group(groupId),
            ),
          )
        }
        is GroupSettings.Event.OnShareLinkClick -> {
          // The count passed here is the profiled list size, not the raw member count.
          analytics.groupLinkShared(groupId.token, members.size, Analytics.GroupLinkSharedSource.GROUP_SETTINGS)
          val deeplink =
            deeplinks.formatUrl(Deeplink.Authed.JoinGroupDeeplink(groupId)).toString()
          navigator.launchTextShareChooser(deeplink)
        }
        is GroupSettings.Event.ToggleNotifications -> {
          scope.launch {
            updatingNotifications = true
            // The requested value is the opposite of the current chat setting. The updating flag
            // is cleared whether or not the update succeeds.
            val enableNotifications = !chat.isNotificationsOn
            val result =
              groupsRepository.updateMember(
                groupId = groupId,
                isNotificationsOn = UpdatableField.update(enableNotifications),
              )
            if (result.isSuccess) {
              analytics.groupNotificationsEnabled(groupId.token, enableNotifications)
            }
            updatingNotifications = false
          }
        }
        is GroupSettings.Event.LeaveGroup -> {
          scope.launch {
            leavingInProgress = true
            // The member count is read before leaving, because the observed chat may change once
            // the leave goes through.
            val numMembers = chat.members.all().size
            val result = groupsRepository.leaveGroup(groupId)
            if (result.isSuccess) {
              analytics.chatLeft(chat.id.token, numMembers)
              // On success leavingInProgress stays true while the screen navigates away. Only a
              // failure re-enables the controls.
              navigator.goTo(LobbyScreen())
            }
            if (result.isFailure) {
              leavingInProgress = false
            }
          }
        }
        is GroupSettings.Event.DeleteGroup -> {
          scope.launch {
            leavingInProgress = true
            val result = groupsRepository.deleteGroup(groupId)
            if (result.isSuccess) {
              analytics.chatDeleted(chat.id.token, chat.members.all().size)
              navigator.goTo(LobbyScreen())
            }
            if (result.isFailure) {
              leavingInProgress = false
            }
          }
        }
        is GroupSettings.Event.SetNewName -> newName = event.name
        is GroupSettings.Event.OnSaveClick -> {
          scope.launch {
            val groupName = newName?.trim()
            // name.isUpdated decides below whether the rename analytics event is sent. A null
            // group name is compared as an empty string.
            val name = UpdatableField.updateOrIgnore(groupName, chat.groupName ?: "")
            isSaving = true
            val result =
              groupsRepository.updateGroup(
                groupId = groupId,
                name = name,
              )
            if (result.isSuccess) {
              if (name.isUpdated) {
                analytics.groupRenamed(groupId.token)
              }
              // Clearing the edit makes the title fall back to the stored name and turns canSave
              // off. After a failure the edit is kept so the user can retry.
              newName = null
            }
            if (result.isFailure) {
            }
            // Saving ends here after either outcome, so canSave can become true again.
            isSaving = false
          }
        }
      }
    }
  }
}
