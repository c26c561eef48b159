/*
 * Builds the lobby rooms screen state by chaining observations. The lobby summaries decide which
 * rooms' presence is watched, and the present users decide which profiles are loaded. Those
 * profiles become display summaries. A derived state joins all of this into sorted,
 * search-filtered room tiles and recomputes whenever any input or the retained query changes.
 * Events from the UI go back through the event sink, which navigates, shares a room link, updates
 * the query, or launches quick actions that mark a room busy and record an error if the action
 * fails.
 */
package fm.here.ui.features.lobby.rooms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalResources
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.ResultOrError
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.BoardId
import fm.here.core.data.RoomIdOrAlias
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.deeplink.Deeplink
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.lobby.LobbyRepository
import fm.here.core.features.lobby.data.RoomSummary
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.data.RoomUser
import fm.here.design.components.profile.UserSummary
import fm.here.ui.R
import fm.here.ui.features.createroom.PickFriendsScreen
import fm.here.ui.features.lobby.rooms.Rooms.Event
import fm.here.ui.features.lobby.rooms.Rooms.Event.DeleteRoom
import fm.here.ui.features.lobby.rooms.Rooms.Event.LeaveRoom
import fm.here.ui.features.lobby.rooms.Rooms.Event.MuteRoom
import fm.here.ui.features.lobby.rooms.Rooms.Event.OnAddRoomClicked
import fm.here.ui.features.lobby.rooms.Rooms.Event.OnNewSearchQuery
import fm.here.ui.features.lobby.rooms.Rooms.Event.OnRoomClick
import fm.here.ui.features.lobby.rooms.Rooms.Event.OnShareClick
import fm.here.ui.features.lobby.rooms.Rooms.Event.UnmuteRoom
import fm.here.ui.features.lobby.rooms.Rooms.State
import fm.here.ui.features.lobby.rooms.Rooms.State.Error
import fm.here.ui.features.lobby.rooms.Rooms.State.Error.QuickActionError
import fm.here.ui.features.room.RoomBouncerScreen
import fm.here.ui.features.templatepicker.TemplatePickerScreen
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.launchTextShareChooser
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.uicore.util.retainedFlowState
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

/**
 * Circuit presenter for Rooms.State. userId is the viewer's own id, used for the ownership check,
 * for notification changes and for loading the viewer's own profile.
 */
class RoomsPresenter(
  val analytics: Analytics,
  private val deeplinks: Deeplinks,
  private val friendsRepository: FriendsRepository,
  val lobbyRepository: LobbyRepository,
  private val navigator: Navigator,
  val roomPresenceRepository: RoomPresenceRepository,
  val roomRepository: RoomRepository,
  val userId: UserId,
  val userProfileRepository: UserProfileRepository
) : Presenter<Rooms.State> {
  @Composable
  override fun present(): Rooms.State {
    val scope = rememberCoroutineScope()
    // Stays null until the lobby result carries rooms, and that null keeps roomTiles null rather
    // than an empty list.
    val summaries: PersistentList<RoomSummary>? by rememberStateFlowAsState {
      lobbyRepository.observe()
        .mapState { it.result?.rooms?.toImmutableList() }
    }
    // snapshotFlow emits a new set of room ids whenever summaries changes, and flatMapLatest drops
    // the old presence subscription, so only the current rooms are watched; the map starts empty.
    val presences: PersistentMap<BoardId, PersistentList<RoomUser>> by retainedFlowState(emptyImmutableMap()) {
      snapshotFlow { (summaries ?: emptyList())
        .map { it.roomId }
        .toImmutableSet()
      }
        .flatMapLatest { roomPresenceRepository.observe(it) }
    }

    val profiles: PersistentMap<UserId, UserProfile> by retainedFlowState(emptyImmutableMap()) {
      // Asks for every present user plus userId itself, so the viewer's profile is requested even
      // when no room has anyone present.
      snapshotFlow { presences.values.flatten()
        .map { it.id }
        .toImmutableSet()
        .plus(element = userId)
      }
        .flatMapLatest { userProfileRepository.observe(it) }
        .mapNotNull { it.result }
    }

    // Recomputed only when profiles changes, turning each profile into a design-layer summary
    // keyed by user id.
    val users: PersistentMap<UserId, UserSummary> by remember {
      derivedStateOf {
        profiles.mapValues { it.value.toDesign() }.toImmutableMap()
      }
    }

    // Null while the friends result is missing; the add-room branch treats null the same as false.
    val hasFriends: Boolean? by rememberStateFlowAsState {
      friendsRepository.friendIds
        .mapState { it.result?.isNotEmpty() }
    }

    // Retained so the query survives configuration changes; null means no filtering.
    val currentSearchQuery = rememberRetained { mutableStateOf(value = null as String?) }

    val roomTiles: RoomsData? by remember {
      derivedStateOf {
        summaries?.let { nonNullSummaries ->
          val rooms = toRoomTiles(
            summaries = nonNullSummaries,
            present = presences,
            users = users,
            userId = userId
          )
          val searchQuery = currentSearchQuery.value

          // A blank query such as "  " counts as no filter and shows every room.
          val filteredRooms = if (searchQuery.isNullOrBlank()) {
            rooms
          } else {
            // Case-insensitive substring match that keeps the presence ordering, so "jam" matches
            // "Friday Jam".
            rooms.filter { room ->
              room.title.contains(searchQuery, ignoreCase = true)
            }.toImmutableList()
          }

          // showNoResults is true only when a non-blank query matches nothing, which keeps it
          // apart from a lobby that simply has no rooms.
          RoomsData(
            toShow = filteredRooms,
            showNoResults = !searchQuery.isNullOrBlank() && filteredRooms.isEmpty()
          )
        }
      }
    }

    val resources = LocalResources.current
    // A list rather than a set, so two overlapping actions on one room add it twice, and the room
    // stays busy until both have removed their entry.
    val quickActionsInProgress = remember { mutableStateListOf<BoardId>() }
    // Last quick-action failure; in this file it is only written by presentHandleQuickAction.
    val currentError = remember { mutableStateOf<Error?>(null) }
    val eventSink: (Event) -> Unit = { event ->
      when (event) {
        is OnAddRoomClicked -> {
          // Only a confirmed true goes to friend picking; false or unknown opens the template
          // picker with an empty set.
          navigator.goTo(
            if (hasFriends == true) PickFriendsScreen() else TemplatePickerScreen(emptyImmutableSet())
          )
        }
        is OnRoomClick -> {
          navigator.goTo(RoomBouncerScreen(event.roomId, Analytics.RoomEnteredSource.LOBBY_ROOMS))
        }
        is OnShareClick -> {
          // Prefers the room alias over the raw id token when building the shared link.
          val deeplinkUrl = deeplinks.formatUrl(
            Deeplink.Authed.RoomDeeplink(RoomIdOrAlias(event.roomAlias ?: event.roomId.token))
          ).toString()

          // Puts the title into the formatted subject when there is one; otherwise the default
          // subject string is used.
          val subject = event.roomTitle?.let {
            resources.getString(R.string.room_invitation_subject_fmt, it)
          } ?: resources.getString(R.string.room_invitation_subject_default)

          navigator.launchTextShareChooser(message = deeplinkUrl, subject = subject)
        }
        is OnNewSearchQuery -> {
          currentSearchQuery.value = event.query
        }
        is MuteRoom -> {
          presentHandleQuickAction(scope, quickActionsInProgress, currentError, event.roomId) {
            // Logged before the request, so it records the attempt whatever the result.
            analytics.roomNotificationsSet(true)
            roomRepository.setNotifications(event.roomId, userId.token, true)
          }
        }
        is UnmuteRoom -> {
          presentHandleQuickAction(scope, quickActionsInProgress, currentError, event.roomId) {
            analytics.roomNotificationsSet(false)
            roomRepository.setNotifications(event.roomId, userId.token, false)
          }
        }
        is LeaveRoom -> presentHandleQuickAction(
          scope,
          quickActionsInProgress,
          currentError,
          event.roomId
        ) {
          // Leave and delete run through the same busy and error handling as mute.
          lobbyRepository.leave(event.roomId)
        }
        is DeleteRoom -> presentHandleQuickAction(
          scope,
          quickActionsInProgress,
          currentError,
          event.roomId
        ) {
          lobbyRepository.delete(event.roomId)
        }
      }
    }

    // Converting to a set collapses duplicate busy entries for the same room.
    return State(
      roomTiles = roomTiles,
      users = users,
      quickActionsInProgress = quickActionsInProgress.toImmutableSet(),
      error = currentError.value,
      send = eventSink
    )
  }

  // Marks the room as busy while the work runs and reports a quick-action error if it fails.
  private fun <DataType : Any> presentHandleQuickAction(
    scope: CoroutineScope,
    quickActionsInProgress: SnapshotStateList<BoardId>,
    currentError: MutableState<Error?>,
    roomId: BoardId,
    work: suspend () -> ResultOrError<DataType, *>
  ) {
    // Runs in the composition's coroutine scope, so every event launches its own coroutine.
    scope.launch {
      // Added before the work starts so the tile shows as busy at once.
      quickActionsInProgress += roomId
      val result = work()
      // Only the error side is checked; a successful result's data is discarded.
      if (result.error != null) {
        currentError.value = QuickActionError
      }
      // Removes one occurrence whether the work succeeded or failed.
      quickActionsInProgress -= roomId
    }
  }

  companion object {
    /**
     * Orders tiles by descending present count, for example counts 3, 0, 5 become 5, 3, 0;
     * sortedBy is stable, so ties keep lobby order.
     */
    private fun toRoomTiles(
      summaries: Iterable<RoomSummary>,
      present: PersistentMap<BoardId, PersistentList<RoomUser>>,
      users: PersistentMap<UserId, UserSummary>,
      userId: UserId
    ): PersistentList<RoomTileState> =
      summaries
        .map { toRoomTile(it, present, users, userId = userId) }
        .sortedBy { -it.present.size }
        .toImmutableList()

    /**
     * backgroundUrl falls back to the template image, present becomes an empty set for rooms with
     * no presence entry, every tile receives the full users map, and userIsOwner is false when
     * creatorId is null.
     */
    private fun toRoomTile(
      summary: RoomSummary,
      present: PersistentMap<BoardId, PersistentList<RoomUser>>,
      users: PersistentMap<UserId, UserSummary>,
      userId: UserId
    ): RoomTileState =
      RoomTileState(
        id = summary.roomId,
        title = summary.title,
        urlAlias = summary.urlAlias,
        backgroundColor = summary.backgroundColor,
        backgroundUrl = summary.backgroundUrl ?: summary.templateImageUrl,
        present = present[summary.roomId]
          .orEmpty()
          .map { it.id }
          .toImmutableSet(),
        users = users,
        pushEnabled = summary.pushEnabled,
        userIsOwner = summary.creatorId?.let { it == userId } ?: false
      )
  }
}
