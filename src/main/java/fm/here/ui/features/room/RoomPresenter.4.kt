package fm.here.ui.features.room

import android.Manifest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.slack.circuit.codegen.annotations.CircuitInject
import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import fm.here.base.data.UserId
import fm.here.base.util.nextFloat
import fm.here.core.analytics.Analytics
import fm.here.core.data.Angle
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.Emoji
import fm.here.core.data.RoomIdOrAlias
import fm.here.core.deeplink.Deeplink
import fm.here.core.deeplink.Deeplinks
import fm.here.core.di.UserScope
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.Downloadable
import fm.here.core.features.profile.ProfileRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.data.DataMessage
import fm.here.core.features.room.data.RoomEvent
import fm.here.ui.R
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.rememberBoardElementsState
import fm.here.ui.features.board.state.rememberBoardSelectionState
import fm.here.ui.features.board.state.rememberBoardToolsState
import fm.here.ui.features.board.state.rememberBoardViewportState
import fm.here.ui.features.chats.ChatsSheet
import fm.here.ui.features.colorpicker.ColorPickerSheet
import fm.here.ui.features.emojipicker.EmojiPickerSheet
import fm.here.ui.features.gifpicker.GifPickerSheet
import fm.here.ui.features.imagepicker.ImagePickerSheet
import fm.here.ui.features.profile.ProfileSheet
import fm.here.ui.features.room.canvas.state.rememberRoomCursorsState
import fm.here.ui.features.room.canvas.state.rememberRoomDrawingsState
import fm.here.ui.features.room.canvas.state.rememberRoomHeadHandsState
import fm.here.ui.features.room.canvas.state.rememberRoomReactionsState
import fm.here.ui.features.room.canvas.state.rememberRoomWebRtcState
import fm.here.ui.features.room.decor.RoomDecorSheet
import fm.here.ui.features.room.feed.RoomFeedPresenter
import fm.here.ui.features.room.feed.RoomFeedSheet
import fm.here.ui.features.room.members.RoomMembersSheet
import fm.here.ui.features.room.overlay.rememberRoomOverlayState
import fm.here.ui.features.room.settings.RoomSettingsSheet
import fm.here.ui.features.room.webrtc.RoomWebRtc
import fm.here.ui.shared.particles.rememberPartyJsParticlesSpawner
import fm.here.uicore.navigation.launchTextShareChooser
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * Presenter for a room screen: gathers room, member and profile data with board and canvas state,
 * and turns Room.Event values into repository calls, navigation and local state changes.
 */
class RoomPresenter
@AssistedInject
constructor(
  @Assisted private val screen: RoomScreen,
  @Assisted private val navigator: Navigator,
  private val userId: UserId,
  private val random: Random,
  private val deeplinks: Deeplinks,
  private val analytics: Analytics,
  private val roomRepository: RoomRepository,
  private val profileRepository: ProfileRepository,
  private val roomFeedPresenterFactory: RoomFeedPresenter.Factory
) : Presenter<Room.State> {
  @CircuitInject(screen = RoomScreen::class, scope = UserScope::class)
  @AssistedFactory
  fun interface Factory {
    fun create(screen: RoomScreen, navigator: Navigator): RoomPresenter
  }

  companion object

  @OptIn(ExperimentalPermissionsApi::class)
  @Composable
  override fun present(): Room.State {
    val scope = rememberCoroutineScope()
    val resources = LocalContext.current.resources
    val hapticFeedback = LocalHapticFeedback.current
    // The feed presenter is created once per composition and presented inside this one, so its
    // state recomposes along with the room.
    val roomFeedState = remember { roomFeedPresenterFactory.create(screen, navigator) }.present()

    val viewport = rememberBoardViewportState()
    val toolsState = rememberBoardToolsState()
    val selectionState = rememberBoardSelectionState()
    val elementsState = rememberBoardElementsState()
    val overlayState = rememberRoomOverlayState()
    val webRtcState = rememberRoomWebRtcState(screen.roomId)
    val reactions = rememberRoomReactionsState()
    val headHands = rememberRoomHeadHandsState()
    val drawingsState = rememberRoomDrawingsState()
    val cursors = rememberRoomCursorsState()
    val particles = rememberPartyJsParticlesSpawner()

    // Holds null until the repository first emits, so every reader of room must handle a missing
    // room.
    val room by remember { roomRepository.observeRoom(screen.roomId) }.collectAsState(null)
    val members by remember { roomRepository.observeMembers(screen.roomId) }.collectAsState(persistentListOf())
    val onlineStatuses by remember { roomRepository.observeOnlineStatuses(screen.roomId) }
      .collectAsState(persistentMapOf())
    val present by remember { roomRepository.observePresent(screen.roomId) }.collectAsState(persistentMapOf())
    val profiles by remember { profileRepository.observeProfiles() }.collectAsState(persistentMapOf())
    val friendIds by remember { profileRepository.observeFriendIds() }.collectAsState(persistentSetOf())

    // Null until the profiles map contains the own user id; AddRecentReaction does nothing until
    // then.
    val ownProfile by remember { derivedStateOf { profiles[userId] } }
    val elements by remember { derivedStateOf { elementsState.elements } }
    val ownCameraElement by remember {
      derivedStateOf {
        elements.firstNotNullOfOrNull { element ->
          (element as? BoardElement.Camera)?.takeIf { it.userId == userId }
        }
      }
    }
    // One above the highest zIndex on the board, e.g. zIndexes 2 and 5 give 6; an empty board
    // gives 1.
    val nextZIndex by remember { derivedStateOf { (elements.maxOfOrNull { it.zIndex } ?: 0) + 1 } }
    // One below the lowest zIndex, e.g. zIndexes 2 and 5 give 1; an empty board gives -1.
    val prevZIndex by remember { derivedStateOf { (elements.minOfOrNull { it.zIndex } ?: 0) - 1 } }

    val writeExternalStoragePermission = rememberPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    var pendingDownloadable by remember { mutableStateOf<Downloadable?>(null) }

    // Saves a download that was waiting for the storage permission
    LaunchedEffect(writeExternalStoragePermission.status.isGranted) {
      val downloadable = pendingDownloadable
      if (downloadable != null && writeExternalStoragePermission.status.isGranted) {
        // Cleared before saving so the same download is not saved again when this effect reruns.
        pendingDownloadable = null
        roomRepository.save(downloadable)
      }
    }

    // Routes events back into the event sink once it has been created
    val sendState: MutableState<(Room.Event) -> Unit> = remember { mutableStateOf<(Room.Event) -> Unit>({}) }

    // Forwards through sendState because the navigators below need a sender before eventSink
    // exists; until eventSink is assigned, events go to the no-op and are dropped.
    fun send(event: Room.Event) {
      sendState.value(event)
    }

    fun handleDataMessage(dataMessage: DataMessage) {
      elementsState.onDataMessage(dataMessage)
      // Every canvas state receives every message; each one picks out the kinds it handles.
      reactions.onDataMessage(dataMessage, viewport, particles, scope)
      headHands.onDataMessage(dataMessage)
      drawingsState.onDataMessage(dataMessage)
      cursors.onDataMessage(dataMessage)
    }

    val decorNavigator = rememberAnsweringNavigator<RoomDecorSheet.Result>(navigator) { result ->
      send(Room.Event.PostDecor(result.uri, result.uriThumb))
    }
    val emojiNavigator = rememberAnsweringNavigator<EmojiPickerSheet.Result>(navigator) { result ->
      send(Room.Event.SendReaction(result.emoji, false))
    }
    val imagePickerNavigator = rememberAnsweringNavigator<ImagePickerSheet.Result>(navigator) { result ->
      send(Room.Event.PostPhoto(result.uri))
    }
    val gifNavigator = rememberAnsweringNavigator<GifPickerSheet.Result>(navigator) { result ->
      send(Room.Event.PostGif(result.imageUrl, result.videoUrl, result.urlThumb, result.aspectRatio))
    }
    val colorNavigator = rememberAnsweringNavigator<ColorPickerSheet.Result>(navigator) { result ->
      toolsState.color = result.color
    }

    // Only rebuilt when the feed state or resources change; the other values are read through
    // delegated State, so the lambda always sees their current values.
    val eventSink: (Room.Event) -> Unit = remember(roomFeedState, resources) {
      { event ->
        // Places a reaction at the given angle and distance from the own camera
        fun sendReactionDirected(emoji: Emoji, angle: Angle, distance: Bp) {
          // Without an own camera element the reaction is not sent.
          val camera = ownCameraElement ?: return
          val center = camera.origin + camera.size.center
          val reactionEvent = RoomEvent.Reaction(center + BpOffset.fromPolar(distance, angle), emoji)
          scope.launch {
            send(Room.Event.SendDataEvent(DataMessage(reactionEvent)))
          }
        }

        when (event) {
          is Room.Event.DataMessageReceived -> handleDataMessage(event.dataMessage)
          is Room.Event.AddRecentReaction -> scope.launch {
            ownProfile?.let { profileRepository.addRecentReaction(it, event.emoji) }
          }
          is Room.Event.RoomFeedEvent -> roomFeedState.send(event.event)
          is Room.Event.SendDataEvent -> scope.launch {
            // Sent to the room first, then applied locally so the sender's own canvas reflects it
            // too.
            roomRepository.sendDataMessage(screen.roomId, event.dataMessage)
            handleDataMessage(event.dataMessage)
          }
          is Room.Event.SendReaction -> {
            // SendReaction is ignored, analytics included, while the own camera element is absent.
            ownCameraElement?.let { camera ->
              val bounds = BpRect(
                camera.origin.x,
                camera.origin.y,
                camera.origin.x + camera.size.width,
                camera.origin.y + camera.size.height
              )
              // A random point inside the own camera
              val offset = BpOffset(
                Bp(random.nextFloat(bounds.left.value, bounds.right.value)),
                Bp(random.nextFloat(bounds.top.value, bounds.bottom.value))
              )
              val reactionEvent = RoomEvent.Reaction(offset, event.emoji)
              analytics.roomReactionSent(event.blasted, event.emoji)
              scope.launch {
                send(Room.Event.SendDataEvent(DataMessage(reactionEvent)))
              }
            }
          }
          is Room.Event.SendReactionDirected -> {
            // Always counted as blasted, and recorded before the camera check in
            // sendReactionDirected.
            analytics.roomReactionSent(true, event.emoji)
            sendReactionDirected(event.emoji, event.angle, event.distance)
          }
          is Room.Event.OnInviteClick -> {
            val url = deeplinks.formatUrl(
              Deeplink.Authed.RoomDeeplink(RoomIdOrAlias(room?.urlAlias ?: screen.roomId.value))
            ).toString()
            // Falls back to the default subject while the room or its title is null.
            val subject = room?.title?.let { resources.getString(R.string.room_invitation_subject_fmt, it) }
              ?: resources.getString(R.string.room_invitation_subject_default)
            navigator.launchTextShareChooser(url, subject)
          }
          is Room.Event.GoBack -> navigator.pop()
          is Room.Event.OnChatClick -> navigator.goTo(ChatsSheet())
          is Room.Event.OnProfileClick -> {
            analytics.profileOpened(
              Analytics.ProfileOpenedSource.ROOM_FEED,
              if (event.userId == userId) {
                Analytics.ProfileTarget.SELF
              } else if (event.userId in friendIds) {
                Analytics.ProfileTarget.FRIEND
              } else {
                Analytics.ProfileTarget.OTHER
              }
            )
            navigator.goTo(ProfileSheet(event.userId, screen.roomId))
          }
          is Room.Event.OpenMembersDrawer -> navigator.goTo(RoomMembersSheet())
          is Room.Event.OpenDecorPicker -> decorNavigator.goTo(RoomDecorSheet)
          is Room.Event.OpenEmojiPicker -> emojiNavigator.goTo(EmojiPickerSheet())
          is Room.Event.OpenImagePicker -> imagePickerNavigator.goTo(ImagePickerSheet())
          is Room.Event.OpenGifPicker -> gifNavigator.goTo(GifPickerSheet())
          is Room.Event.OpenColorPicker -> {
            analytics.roomColorPickerOpened()
            colorNavigator.goTo(ColorPickerSheet(event.color))
          }
          is Room.Event.OnRoomSettingsClick -> navigator.goTo(RoomSettingsSheet())
          is Room.Event.OnAddArtboardClick -> {
            // viewport.bounds must be known here or the !! throws. Example: a bounds center of
            // (500, 400) and a size of 200 x 100 give an origin of (400, 350).
            val size = BoardElement.Artboard.DEFAULT_SIZE
            // Centers the new artboard in the viewport
            val origin = viewport.bounds!!.center - size.center
            send(Room.Event.AddArtboard(origin, size))
          }
          is Room.Event.OnAddMediaPlayerClick -> {
            val size = BoardElement.MediaPlayer.DEFAULT_SIZE
            // Centers the new media player in the viewport
            val origin = viewport.bounds!!.center - size.center
            send(Room.Event.AddMediaPlayer(origin, size))
          }
          is Room.Event.PostDecor -> scope.launch {
            // Posts use nextZIndex so new items land above everything already on the board.
            roomRepository.postDecor(screen.roomId, event.uri, event.uriThumb, nextZIndex)
          }
          is Room.Event.PostGif -> scope.launch {
            roomRepository.postGif(
              screen.roomId,
              event.imageUrl,
              event.videoUrl,
              event.urlThumb,
              event.aspectRatio,
              nextZIndex,
              members,
              onlineStatuses
            )
          }
          is Room.Event.PostPhoto -> scope.launch {
            roomRepository.postPhoto(screen.roomId, event.uri, nextZIndex, members, onlineStatuses)
          }
          is Room.Event.AddArtboard -> scope.launch {
            roomRepository.addArtboard(screen.roomId, event.origin, event.size, members, onlineStatuses, nextZIndex)
          }
          is Room.Event.AddMediaPlayer -> scope.launch {
            roomRepository.addMediaPlayer(screen.roomId, event.origin, event.size, nextZIndex, members, onlineStatuses)
          }
          is Room.Event.DeleteElement -> scope.launch {
            roomRepository.deleteElement(screen.roomId, event.id)
          }
          is Room.Event.SaveElement -> scope.launch {
            // Stops silently when the element is gone or has nothing to download.
            val element = elementsState.elements.firstOrNull { it.id == event.id } ?: return@launch
            val downloadable = roomRepository.downloadable(element, room, profiles) ?: return@launch
            // The permission is checked when the save runs; otherwise the download waits in
            // pendingDownloadable for the effect above.
            if (writeExternalStoragePermission.status.isGranted) {
              roomRepository.save(downloadable)
            } else {
              pendingDownloadable = downloadable
              writeExternalStoragePermission.launchPermissionRequest()
            }
          }
          is Room.Event.LockElement -> scope.launch {
            roomRepository.lockElement(screen.roomId, event.id, event.locked)
            // Haptic feedback only follows once the lock call has returned.
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
          }
          is Room.Event.MoveToFront -> scope.launch {
            // Each move to front takes max + 1, so repeated moves keep raising the top zIndex.
            roomRepository.setZIndex(screen.roomId, event.id, nextZIndex)
          }
          is Room.Event.MoveToBack -> scope.launch {
            // Each move to back takes min - 1, so values can go below zero.
            roomRepository.setZIndex(screen.roomId, event.id, prevZIndex)
          }
          is Room.Event.Mirror -> scope.launch {
            elements.firstOrNull { it.id == event.id }?.let { roomRepository.mirrorElement(screen.roomId, it) }
          }
          is Room.Event.OnHeadHandSelected -> scope.launch {
            roomRepository.setHeadHand(screen.roomId, event.icon)
          }
          is Room.Event.OnLockedOut -> scope.launch {
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            overlayState.showLockedOut(event.bounds)
          }
          is Room.Event.OnCanvasTap -> {
            // Taps only act while no tool is selected: an active selection is cleared first, and
            // only a tap with no selection toggles the reduced overlay.
            if (toolsState.selectedTool == null) {
              if (selectionState.mode != BoardSelectionState.Mode.None) {
                selectionState.reset()
              } else {
                overlayState.toggleReduced()
              }
            }
          }
          is Room.Event.FocusRoomFeed -> {
            // Records how many members are present when the feed opens.
            analytics.roomFeedOpened(present.size)
            navigator.goTo(RoomFeedSheet)
          }
          is Room.Event.CycleClipType -> webRtcState.send(RoomWebRtc.Event.CycleClipType(event.element))
          is Room.Event.ToggleAudio -> webRtcState.send(RoomWebRtc.Event.ToggleAudio(event.value))
          is Room.Event.ToggleVideo -> webRtcState.send(RoomWebRtc.Event.ToggleVideo(event.value))
          is Room.Event.ToggleScreenshare -> webRtcState.send(RoomWebRtc.Event.ToggleScreenshare)
        }
      }
    }
    // Reassigned on every composition so send always targets the current eventSink.
    sendState.value = eventSink

    return Room.State(
      room = room,
      present = present,
      eventSink = eventSink
    )
  }
}
