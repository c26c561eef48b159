/*
 * Builds the state of a room screen as a Circuit presenter. present() turns repository flows for
 * board elements, members, presence, profiles and the room into Compose states, builds the canvas,
 * selection, drawing, overlay and WebRTC state holders on top of them, and returns them in one
 * Room.State. UI actions and data messages reach one send function, whose target is a MutableState
 * holding a lambda that is replaced in each composition by a call to onEvent with the latest
 * states and navigators. onEvent navigates or changes tools at once, or launches repository work
 * on the composition's coroutine scope. presentHandleDataMessage routes room data messages to the
 * holder that renders them, and presentBoardElementAdded reports new elements to analytics.
 */
package fm.here.ui.features.room

import android.content.res.Resources
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalResources
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.rememberPermissionState
import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.flatMapLatestState
import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.windowed
import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.base.data.degrees
import fm.here.base.koin.getInroomScopeOrNull
import fm.here.base.util.nextFloat
import fm.here.base.util.select
import fm.here.core.analytics.Analytics
import fm.here.core.config.FeatureFlags
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.OnlineStatus
import fm.here.core.data.RoomIdOrAlias
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.deeplink.Deeplink
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.room.RoomEventRepository
import fm.here.core.features.room.RoomFeedItemRepository
import fm.here.core.features.room.RoomMemberRepository
import fm.here.core.features.room.RoomPresenceManager
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.RoomWaitlistRepository
import fm.here.core.features.room.data.Room as RoomData
import fm.here.core.features.room.data.RoomDataMessage
import fm.here.core.features.room.data.RoomEvent
import fm.here.core.features.room.data.RoomMember
import fm.here.core.features.room.data.RoomUser
import fm.here.core.features.youtube.YouTubeSearchRepository
import fm.here.core.features.youtube.data.YouTubeSearchResult
import fm.here.media.downloader.Downloadable
import fm.here.media.downloader.MediaDownloader
import fm.here.ui.R
import fm.here.ui.features.board.BoardLimits
import fm.here.ui.features.board.center
import fm.here.ui.features.board.minus
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardSelectionEvent
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardToolsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.board.state.rememberBoardElementsState
import fm.here.ui.features.board.state.rememberBoardSelectionState
import fm.here.ui.features.chats.ChatsSheet
import fm.here.ui.features.colorpicker.ColorPicker
import fm.here.ui.features.colorpicker.ColorPickerSheet
import fm.here.ui.features.emojipicker.EmojiPicker
import fm.here.ui.features.emojipicker.EmojiPickerSheet
import fm.here.ui.features.gifpicker.GifPicker
import fm.here.ui.features.gifpicker.GifPickerSheet
import fm.here.ui.features.imagepicker.ImagePickerSheet
import fm.here.ui.features.imagepicker.PickedMedia
import fm.here.ui.features.profile.ProfileSheet
import fm.here.ui.features.room.canvas.elements.MediaPlayerElementPresenter
import fm.here.ui.features.room.canvas.elements.MediaPlayerElementState
import fm.here.ui.features.room.canvas.rememberOutsideReactionParticleSpawner
import fm.here.ui.features.room.canvas.spawn
import fm.here.ui.features.room.canvas.state.DrawingEvent
import fm.here.ui.features.room.canvas.state.RoomCursorsState
import fm.here.ui.features.room.canvas.state.RoomDrawingsState
import fm.here.ui.features.room.canvas.state.RoomHeadHandsState
import fm.here.ui.features.room.canvas.state.RoomReactionsState
import fm.here.ui.features.room.canvas.state.RoomWebRtcState
import fm.here.ui.features.room.canvas.state.rememberHeadHandsState
import fm.here.ui.features.room.canvas.state.rememberRoomCanvasToolsState
import fm.here.ui.features.room.canvas.state.rememberRoomCursorsState
import fm.here.ui.features.room.canvas.state.rememberRoomDrawingsState
import fm.here.ui.features.room.canvas.state.rememberRoomReactionsState
import fm.here.ui.features.room.canvas.state.rememberRoomViewportState
import fm.here.ui.features.room.canvas.state.rememberRoomWebRtcState
import fm.here.ui.features.room.decor.RoomDecorResult
import fm.here.ui.features.room.decor.RoomDecorSheet
import fm.here.ui.features.room.feed.RoomFeed
import fm.here.ui.features.room.feed.RoomFeedPresenter
import fm.here.ui.features.room.feed.RoomFeedSheet
import fm.here.ui.features.room.focused.artboard.FocusedArtboardOverlay
import fm.here.ui.features.room.mediaplayer.YouTubeSearch
import fm.here.ui.features.room.members.RoomMembersSheet
import fm.here.ui.features.room.overlay.RoomOverlayState
import fm.here.ui.features.room.overlay.RoomTopBarState
import fm.here.ui.features.room.overlay.rememberRoomOverlayState
import fm.here.ui.features.room.overlay.tools.RoomCanvasTool
import fm.here.ui.features.room.settings.RoomSettingsSheet
import fm.here.ui.features.room.webrtc.RoomWebRtc
import fm.here.ui.features.room.webrtc.RoomWebRtcPresenter
import fm.here.ui.shared.particles.PartyJsParticlesSpawner
import fm.here.ui.shared.particles.rememberPartyJsParticlesSpawner
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.launchTextShareChooser
import fm.here.uicore.util.rememberStateFlowAsState
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.collections.immutable.plus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * Holds the repositories, the screen and the current user id. Members marked internal are read by
 * top-level helpers in this package; presentBoardElementAdded, for instance, reads screen.roomId
 * through the presenter it is given.
 */
class RoomPresenter(
  internal val analytics: Analytics,
  internal val boardElementRepository: BoardElementRepository,
  private val chatRepository: ChatRepository,
  private val config: Config,
  private val deeplinks: Deeplinks,
  private val featureFlags: FeatureFlags,
  private val friendsRepository: FriendsRepository,
  internal val mediaDownloader: MediaDownloader,
  internal val navigator: Navigator,
  internal val onlineStatusRepository: OnlineStatusRepository,
  private val random: Random,
  internal val roomEventRepository: RoomEventRepository,
  private val roomFeedItemRepository: RoomFeedItemRepository,
  private val roomFeedPresenter: RoomFeedPresenter,
  private val roomMemberRepository: RoomMemberRepository,
  private val roomPresenceManager: RoomPresenceManager,
  private val roomPresenceRepository: RoomPresenceRepository,
  private val roomRepository: RoomRepository,
  private val roomWaitlistRepository: RoomWaitlistRepository,
  internal val screen: RoomScreen,
  internal val userId: UserId,
  internal val userProfileRepository: UserProfileRepository,
  private val webRtcPresenter: RoomWebRtcPresenter,
  private val youTubeSearchRepository: YouTubeSearchRepository,
) : Presenter<Room.State> {

    /**
     * Runs on every recomposition. remember and derivedStateOf keep holders alive between runs,
     * while plain values such as topBarState and the onEvent lambda are rebuilt each time. Holders
     * that onEvent needs are kept as State objects instead of being read through delegates, so a
     * handler launched later sees the value current at that moment.
     */
    @OptIn(ExperimentalCoroutinesApi::class, ExperimentalPermissionsApi::class)
    @Composable
    override fun present(): Room.State {
        // Resolves the CloseRoomViewModel of the in-room scope; the instance itself isn't used here.
        val inroomScope = getInroomScopeOrNull()
        // Without an in-room scope no view model is resolved, and the rest of present() runs
        // unchanged.
        if (inroomScope != null) {
            koinViewModel<CloseRoomViewModel>(scope = inroomScope)
        }

        // Coroutines launched from event handlers run in this scope and are cancelled when
        // present() leaves the composition.
        val scope = rememberCoroutineScope()
        val hapticFeedback = LocalHapticFeedback.current
        val resources = LocalResources.current
        val webRtcState = rememberRoomWebRtcState(webRtcPresenter)
        // Each flag is collected as Compose state, so flipping a flag recomposes present() and
        // rebuilds what depends on it, such as elementScopeFactory, which is keyed on
        // showUnknownItems.
        val showUnknownItems by featureFlags.showUnknownItems.collectAsState()
        val optimizeDrawings by featureFlags.optimizeDrawings.collectAsState()
        val debounceDrawings by featureFlags.debounceDrawings.collectAsState()
        val showSaveToDevice by featureFlags.showSaveToDevice.collectAsState()
        val context = LocalContext.current

        // Sums the unread counts over all chat summaries and treats a null summary map as no
        // chats; chats with 3 and 2 unread give 5.
        val chatUnreadCount by rememberStateFlowAsState {
            chatRepository.chatSummaries.mapState { summaries ->
                (summaries?.values ?: emptyList()).sumOf(ChatSummary::unreadCount)
            }
        }
        // Kept as a State object rather than a delegate, so onEvent classifies a profile target
        // against the friend set current when the click is handled.
        val friendIdsHolder = rememberStateFlowAsState {
            friendsRepository.friendIds.mapState(FriendIdsResultMapper)
        }

        // The board elements of this room. They feed the z-index bounds, the own camera lookup and
        // the board and drawing states, and the holder itself goes to the drawing and mirror
        // effects.
        val elementsHolder = rememberStateFlowAsState {
            boardElementRepository.observe(screen.roomId)
                .mapState(ElementsResultMapper)
        }
        val elements by elementsHolder
        // The next z-index is one above the highest element and the previous one is one below the
        // lowest; these are what MoveToFront and MoveToBack are given. For z-indices 2, 5 and 7
        // they are 8 and 1, and with no elements both are 0.
        val nextZIndexHolder = remember { derivedStateOf { elements.maxOfOrNull { it.zIndex }?.plus(1) ?: 0 } }
        val prevZIndexHolder = remember { derivedStateOf { elements.minOfOrNull { it.zIndex }?.minus(1) ?: 0 } }

        // The first camera element created by the current user, or null when there is none. It
        // drives viewport centering and the start point of sent reactions.
        val ownCameraElementHolder = remember {
            derivedStateOf {
                elements.asSequence()
                    .filterIsInstance<BoardElement.Camera>()
                    .firstOrNull { it.createdBy == userId }
            }
        }
        val ownCameraElement by ownCameraElementHolder

        // The member set is null until the repository has a result, and memberIds stays null in
        // the same case.
        val membersHolder = rememberStateFlowAsState {
            roomMemberRepository.observe(screen.roomId).mapState(RoomMembersToSet)
        }
        val members by membersHolder
        val memberIds by remember {
            derivedStateOf { members?.map { it.id }?.toImmutableSet() }
        }
        // flatMapLatestState switches the status lookup to each new member emission, so statuses
        // follow the current member list. While the map is null, presentBoardElementAdded reports
        // no online count.
        val onlineStatusesHolder = rememberStateFlowAsState {
            roomMemberRepository.observe(screen.roomId).flatMapLatestState(OnlineStatusesLookup(this@RoomPresenter))
        }

        val roomHolder = rememberStateFlowAsState {
            roomRepository.observe(screen.roomId).mapState(RoomResult)
        }
        val room by roomHolder

        // Null when members are unknown or the user isn't among them; isOwnerOrHost then counts as
        // false.
        val ownMemberHolder = remember {
            derivedStateOf {
                members?.find { it.id == userId }
            }
        }
        val ownMember by ownMemberHolder

        // Watches every change of the own member and leaves the room on a ban or a new kick.
        LaunchedEffect(Unit) {
            watchOwnMember(ownMemberHolder)
        }

        val isOwnerOrHost by remember {
            derivedStateOf { ownMember?.isOwnerOrHost == true }
        }

        // Keyed on isOwnerOrHost, so the watch starts when the user becomes owner or host and is
        // cancelled when that ends. Waitlist sizes are deduplicated, a 0 is put in front, and each
        // pair of consecutive sizes emits Unit only when the size grew. For sizes 3, 3, 1, 2 the
        // pairs are (0,3), (3,1) and (1,2), so the collector fires twice. A waitlist that is
        // already non-empty fires once at the start.
        LaunchedEffect(isOwnerOrHost) {
            if (isOwnerOrHost) {
                roomWaitlistRepository.observe(screen.roomId)
                    .mapNotNull { it.result }
                    .map { waitlist -> waitlist.size }
                    .distinctUntilChanged()
                    .onStart { emit(0) }
                    .windowed(2)
                    .mapNotNull { (previous, current) -> if (current > previous) Unit else null }
                    .collect(WaitlistSheetCollector(this@RoomPresenter))
            }
        }

        // False until the room is loaded.
        val membersCanAddContent by remember {
            derivedStateOf { room?.membersCanAddContent ?: false }
        }

        // The feed presenter runs inside this composition. Its unread count goes to the overlay,
        // and its send receives RoomFeedEvent.
        val roomFeedState = roomFeedPresenter.present()

        // Keyed on memberIds, so the profile query is rebuilt whenever the member id set changes.
        // The own id is always added, so the own profile loads even before members arrive. A
        // missing result becomes an empty map.
        val profilesHolder = rememberStateFlowAsState(memberIds) {
            userProfileRepository.observe(memberIds.orEmpty() + userId)
                .mapState { it.result ?: persistentMapOf() }
        }
        val profiles by profilesHolder
        // Design-side summaries of every loaded profile, read by getUser.
        val users by remember { derivedStateOf { profiles.mapValues { it.value.toDesign() }.toImmutableMap() } }
        // Users present in the room, keyed by id. The map's size is what FocusRoomFeed reports,
        // and its keys decide which users the top bar shows.
        val presentHolder = rememberStateFlowAsState {
            roomPresenceRepository.observe(screen.roomId)
                .mapState(RoomUsersOrEmpty)
        }
        val present by presentHolder
        // Null until the own profile loads; until then the overlay gets empty reaction lists.
        val ownProfileHolder = remember { derivedStateOf { profiles[userId] } }
        val ownProfile by ownProfileHolder
        // Holds the current event handler. It starts as a no-op and is replaced near the end of
        // each composition, so a send made before the first replacement is dropped. After that,
        // each send goes to the handler built in the latest composition.
        val sendState = remember { mutableStateOf<(Room.Event) -> Unit>({}) }

        // Reads sendState when called, not when captured. Callbacks remembered once, such as those
        // handed to the head-hands and overlay states, therefore keep reaching the newest handler.
        fun send(event: Room.Event) {
            sendState.value(event)
        }

        // Element callbacks run through onElementsEvent. The companion limits are the same for
        // every room.
        val elementsState = rememberBoardElementsState(
            elements = elements,
            limits = limits,
            showUnknownItems = showUnknownItems,
            userId = userId
        ) { event ->
            onElementsEvent(hapticFeedback, scope, sendState, event)
        }

        // The drawing callback gets elementsHolder rather than the list, so the artboard line
        // effect reads the elements current when it runs.
        val drawingsState = rememberRoomDrawingsState(
            { event -> onDrawingEvent(scope, sendState, elementsHolder, event) },
            elements,
            debounceDrawings,
            optimizeDrawings,
        )

        // Selection events run through onSelectionEvent. That method may give a haptic, route a
        // lockout back through send, or open the focused artboard.
        val selectionState = rememberBoardSelectionState(elementsState, isOwnerOrHost) { event ->
            onSelectionEvent(hapticFeedback, sendState, event)
        }

        // Both the default viewport and the borders are null until the room has loaded.
        val initialViewport = room?.defaultViewport
        val viewport = rememberRoomViewportState(initialViewport, room?.borders)
        val cursors = rememberRoomCursorsState(present)
        val particles = rememberPartyJsParticlesSpawner()
        val headHands = rememberHeadHandsState(elementsState, ::send, present, viewport, userId)
        val reactions = rememberRoomReactionsState()
        val outsideReactions = rememberOutsideReactionParticleSpawner()

        // A picked video is applied to the selected element and the selection is reset, through
        // the same path the media player presenter uses.
        val youTubeSearchNavigator = rememberAnsweringNavigator<YouTubeSearch.Result>(navigator) { result ->
            setYouTubeVideoOnElement(scope, selectionState, result.result)
        }

        // Remembered without a key, but users is a delegated state read on each call, so lookups
        // see the latest profiles. A null or unknown id yields UserSummary.EMPTY.
        val getUser = remember { { id: UserId? -> users[id] ?: UserSummary.EMPTY } }

        // Rebuilt only when showUnknownItems changes; the other arguments are those captured when
        // it was last built. Each media player element gets its own presenter from
        // mediaPlayerElementPresenter.
        val elementScopeFactory = remember(showUnknownItems) {
            RoomElementScopeFactory(
                drawingsState,
                webRtcState,
                config,
                viewport,
                userId,
                showUnknownItems,
                selectionState,
                getUser,
                {},
            ) { element ->
                mediaPlayerElementPresenter(selectionState, viewport, scope, youTubeSearchNavigator, element)
            }
        }

        // Built from the elements, drawings, viewport and head-hands states. It is handed to the
        // overlay and to onEvent, which checks its selected tool on canvas taps.
        val toolsState: BoardToolsState<RoomCanvasTool> = rememberRoomCanvasToolsState(elementsState, drawingsState, viewport, headHands, userId)

        // Reactions come from the own profile and fall back to empty collections until it loads.
        // The overlay sends its actions through ::send.
        val overlayState = rememberRoomOverlayState(
            elementsState,
            viewport,
            headHands,
            selectionState,
            toolsState,
            send = ::send,
            recentReactions = (ownProfile?.recentReactions ?: emptyList()).toImmutableList(),
            reactions = (ownProfile?.reactions ?: emptyMap()).toImmutableMap(),
            membersCanAddContent = membersCanAddContent,
            videoButtonState = webRtcState.videoButtonState,
            audioButtonState = webRtcState.audioButtonState,
            feedUnreadCount = roomFeedState.unreadCount,
            showSaveToDevice = showSaveToDevice,
        )

        // The decor, GIF and photo answers are placed using viewport.bounds. The bounds must be
        // known when an answer arrives, or the !! throws.
        val decorNavigator = rememberAnsweringNavigator<RoomDecorResult>(navigator) { result ->
            send(Room.Event.PostDecor(result, viewport.bounds!!))
        }

        // A chosen emoji is handed to overlayState.addReaction rather than being sent as an event
        // here.
        val emojiNavigator = rememberAnsweringNavigator<EmojiPicker.EmojiPickerResult.EmojiResult>(navigator) { result ->
            overlayState.addReaction(result.emoji)
        }

        val gifNavigator = rememberAnsweringNavigator<GifPicker.Result>(navigator) { result ->
            send(Room.Event.PostGif(result.giphyResource, viewport.bounds!!))
        }

        // A chosen color selects the drawing tool with that color.
        val colorNavigator = rememberAnsweringNavigator<ColorPicker.Result>(navigator) { result ->
            overlayState.selectTool(RoomCanvasTool.Draw(result.color))
        }

        val imagePickerNavigator = rememberAnsweringNavigator<PickedMedia>(navigator) { result ->
            send(Room.Event.PostPhoto(result.uri, viewport.bounds!!))
        }

        // Messages from the room event stream are passed on to the event handler.
        LaunchedEffect(Unit) {
            roomEventRepository.observe().collect(SendDataMessageCollector(sendState))
        }

        // Restarts when the WebRTC state instance changes.
        LaunchedEffect(webRtcState) {
            syncViewport(viewport, webRtcState)
        }

        // Once multi-presence is detected, show a toast and leave the room.
        LaunchedEffect(Unit) {
            // Suspends until the flag is first true. The effect is keyed on Unit, so the toast and
            // GoBack happen at most once while present() stays composed.
            roomPresenceManager.isMultiPresenceDetected.first { it }
            Toast.makeText(context, R.string.room_multipresence_toast, Toast.LENGTH_LONG).show()
            // Goes through the handler, whose GoBack branch pops the navigator.
            send(Room.Event.GoBack)
        }

        // Keyed on the camera's id. The viewport centers when an own camera first appears or is
        // replaced by another, but not when the same camera moves or resizes.
        LaunchedEffect(ownCameraElement?.id) {
            ownCameraElement?.let { element ->
                viewport.centerOn(element.bounds)
            }
        }

        // Feed lists with a null result are skipped, and consecutive lists are paired.
        // transformLatest cancels work on an older pair as soon as a newer pair arrives, and the
        // spawner receives what flatMapLatestOutsideReactions emits.
        LaunchedEffect(Unit) {
            roomFeedItemRepository.observe()
                .mapNotNull { it.result }
                .windowed(2)
                .transformLatest { flatMapLatestOutsideReactions(it) }
                .collect(OutsideReactionCollector(outsideReactions))
        }

        // The own id is always in the key set, so the top bar can include the current user even
        // when the presence map lacks them.
        val roomUsers = profiles.select(persistentSetOf(userId) + present.keys).toDesign()
        val networkState = webRtcState.networkStateFor(userId)
        // Built fresh on every composition from the current values.
        val topBarState = RoomTopBarState(
            networkState = networkState,
            presentUsers = roomUsers,
            chatUnreadCount = chatUnreadCount,
        )

        // Holds the item waiting for the storage permission. The permission callback downloads it
        // only when access is granted, then clears it; when access is denied, the item stays set.
        val pendingDownloadableHolder = remember { mutableStateOf<Downloadable?>(null) }
        var pendingDownloadable by pendingDownloadableHolder
        val writeExternalStoragePermission = rememberPermissionState("android.permission.WRITE_EXTERNAL_STORAGE") { isGranted ->
            if (isGranted) {
                pendingDownloadable?.let { mediaDownloader.downloadMedia(it) }
                pendingDownloadable = null
            }
        }

        // Reassigned on each composition, so the handler closes over this composition's navigators
        // and state holders. Holders are passed as State, so onEvent reads repository values at
        // the moment it handles an event.
        sendState.value = { event ->
            onEvent(
                scope,
                roomFeedState,
                resources,
                decorNavigator,
                emojiNavigator,
                imagePickerNavigator,
                gifNavigator,
                colorNavigator,
                viewport,
                toolsState,
                selectionState,
                overlayState,
                webRtcState,
                elementsState,
                reactions,
                headHands,
                drawingsState,
                particles,
                cursors,
                ownProfileHolder,
                ownCameraElementHolder,
                sendState,
                elementsHolder,
                roomHolder,
                friendIdsHolder,
                nextZIndexHolder,
                membersHolder,
                onlineStatusesHolder,
                writeExternalStoragePermission,
                profilesHolder,
                pendingDownloadableHolder,
                hapticFeedback,
                prevZIndexHolder,
                presentHolder,
                event,
            )
        }

        // send here is the local function, so events from the UI also go through sendState.
        return Room.State(
            room = room,
            topBarState = topBarState,
            overlayState = overlayState,
            webRtcState = webRtcState,
            send = ::send,
            cursors = cursors,
            drawings = drawingsState,
            elements = elementsState,
            headHands = headHands,
            particles = particles,
            outsideReactions = outsideReactions,
            reactions = reactions,
            viewport = viewport,
            selection = selectionState,
            elementScopeFactory = elementScopeFactory,
            tools = toolsState
        )
    }

  /**
   * Same indirection as the local send in present(), for the private handlers that only receive
   * sendState.
   */
  private fun send(sendState: MutableState<(Room.Event) -> Unit>, event: Room.Event) {
    sendState.value(event)
  }

  /**
   * Maps board element events. A snap gives a long-press haptic, a data event is wrapped and sent
   * through the handler with its sendBackToCanvas flag unchanged, and a transform update is
   * launched on the scope.
   */
  private fun onElementsEvent(
    hapticFeedback: HapticFeedback,
    scope: CoroutineScope,
    sendState: MutableState<(Room.Event) -> Unit>,
    event: BoardElementsState.Event,
  ) {
    when (event) {
      is BoardElementsState.Event.OnTransformSnap ->
        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
      is BoardElementsState.Event.SendDataEvent ->
        send(sendState, Room.Event.SendDataEvent(event.event, event.sendBackToCanvas))
      is BoardElementsState.Event.UpdateElementTransform ->
        scope.launch { updateElementTransformEffect(event) }
    }
  }

  /**
   * Maps drawing events the same way. Data events go through the handler, while artboard lines and
   * finished canvas lines each launch their effect on the scope.
   */
  private fun onDrawingEvent(
    scope: CoroutineScope,
    sendState: MutableState<(Room.Event) -> Unit>,
    elements: State<PersistentList<BoardElement>>,
    event: DrawingEvent,
  ) {
    when (event) {
      is DrawingEvent.SendDataEvent ->
        send(sendState, Room.Event.SendDataEvent(event.roomEvent, event.sendBackToCanvas))
      is DrawingEvent.AddArtboardLine ->
        scope.launch { addArtboardLineEffect(event, elements) }
      is DrawingEvent.OnCanvasLineDrawn ->
        scope.launch { roomLineDrawnEffect() }
    }
  }

  /**
   * Selecting an element gives a haptic, and a lockout is sent back through the handler with
   * touchedAt. Focusing an element opens the focused artboard overlay for this room directly on
   * the navigator.
   */
  private fun onSelectionEvent(
    hapticFeedback: HapticFeedback,
    sendState: MutableState<(Room.Event) -> Unit>,
    event: BoardSelectionEvent,
  ) {
    when (event) {
      is BoardSelectionEvent.OnElementSelected ->
        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
      is BoardSelectionEvent.OnLockedOut ->
        send(sendState, Room.Event.OnLockedOut(event.touchedAt))
      is BoardSelectionEvent.OnElementFocused ->
        navigator.goTo(FocusedArtboardOverlay(screen.roomId, event.elementId))
    }
  }

  /**
   * Non-suspending entry point used by the YouTube search answer and by each media player
   * presenter. It launches the suspending one-argument overload.
   */
  private fun setYouTubeVideoOnElement(
    scope: CoroutineScope,
    selectionState: BoardSelectionState,
    result: YouTubeSearchResult,
  ) {
    // The selection is reset right after launching, so it clears before the video is set on the
    // element, and even if that call fails.
    scope.launch { setYouTubeVideoOnElement(result) }
    selectionState.reset()
  }

  /**
   * Builds the presenter for one media player element. Updates run through
   * MediaPlayerUpdateLauncher on the given scope, the search action opens YouTube search through
   * the answering navigator, and a picked result goes through setYouTubeVideoOnElement.
   */
  private fun mediaPlayerElementPresenter(
    selectionState: BoardSelectionState,
    viewport: BoardViewportState,
    scope: CoroutineScope,
    youTubeSearchNavigator: GoToNavigator,
    elementState: BoardElementState<BoardElement.MediaPlayer>,
  ): Presenter<MediaPlayerElementState> =
    MediaPlayerElementPresenter(
      elementState,
      userId,
      config,
      selectionState,
      viewport,
      MediaPlayerUpdateLauncher(scope, this),
      OpenYouTubeSearchAction(youTubeSearchNavigator),
      { setYouTubeVideoOnElement(scope, selectionState, it) },
      youTubeSearchRepository,
    )

    // Sends a reaction aimed from the local camera at the given angle and distance;
    // does nothing while there is no own camera element.
    private fun sendReactionDirected(
        scope: CoroutineScope,
        ownCameraElementState: State<BoardElement.Camera?>,
        elementsState: State<PersistentList<BoardElement>>,
        sendState: MutableState<(Room.Event) -> Unit>,
        emoji: String,
        angle: Int,
        distance: Float,
    ) {
        // The camera is read once, and the coroutine uses that snapshot even if the camera moves
        // before it runs.
        val ownCameraElement = ownCameraElementState.value ?: return
        scope.launch {
            // The target is the camera origin moved by distance along the angle. An origin of
            // (100, 200) with angle 0 and distance 50 gives (150, 200); angle 90 gives about (100,
            // 250). The hit test uses inclusive bounds and reads the elements when the coroutine
            // runs.
            val radians = Math.toRadians(angle.toDouble())
            val targetX = ownCameraElement.origin.x.value + (cos(radians) * distance).toFloat()
            val targetY = ownCameraElement.origin.y.value + (sin(radians) * distance).toFloat()
            // The reaction hits when it lands on another camera element.
            val doesHit = elementsState.value.any { element ->
                element is BoardElement.Camera && element.id != ownCameraElement.id &&
                    targetX in element.bounds.left.value..element.bounds.right.value &&
                    targetY in element.bounds.top.value..element.bounds.bottom.value
            }
            // Carries the start, the target and the hit flag; presentHandleDataMessage passes all
            // of them to reactions.add when such a message is received.
            val reaction = RoomEvent.ReactionDirected(ownCameraElement.origin, BpOffset(Bp(targetX), Bp(targetY)), emoji, doesHit)
            sendState.value(Room.Event.SendDataEvent(reaction, true))
        }
    }

  /**
   * Handles one [Room.Event] with the values of the latest composition: navigation and tool
   * changes run at once, repository calls and their analytics are launched on [scope].
   */
  @OptIn(ExperimentalPermissionsApi::class)
  private fun onEvent(
    scope: CoroutineScope,
    roomFeedState: RoomFeed.State,
    resources: Resources,
    decorNavigator: GoToNavigator,
    emojiNavigator: GoToNavigator,
    imagePickerNavigator: GoToNavigator,
    gifNavigator: GoToNavigator,
    colorNavigator: GoToNavigator,
    viewport: BoardViewportState,
    toolsState: BoardToolsState<RoomCanvasTool>,
    selectionState: BoardSelectionState,
    overlayState: RoomOverlayState,
    webRtcState: RoomWebRtcState,
    elementsState: BoardElementsState,
    reactions: RoomReactionsState,
    headHands: RoomHeadHandsState,
    drawingsState: RoomDrawingsState,
    particles: PartyJsParticlesSpawner,
    cursors: RoomCursorsState,
    ownProfile: State<UserProfile?>,
    ownCameraElement: State<BoardElement.Camera?>,
    sendState: MutableState<(Room.Event) -> Unit>,
    elements: State<PersistentList<BoardElement>>,
    room: State<RoomData?>,
    friendIds: State<PersistentSet<UserId>>,
    nextZIndex: State<Int>,
    members: State<PersistentSet<RoomMember>?>,
    onlineStatuses: State<PersistentMap<UserId, OnlineStatus>?>,
    writeExternalStoragePermission: PermissionState,
    profiles: State<PersistentMap<UserId, UserProfile>>,
    pendingDownloadable: MutableState<Downloadable?>,
    hapticFeedback: HapticFeedback,
    prevZIndex: State<Int>,
    present: State<PersistentMap<UserId, RoomUser>>,
    event: Room.Event,
  ) {
    // Events such as AddArtboard, AddMediaPlayer and SendDataEvent arrive here after other
    // branches send them through sendState.
    when (event) {
      is Room.Event.OnInviteClick -> {
        // The link uses the room's URL alias when the room is loaded and has one; otherwise it
        // uses the room id token.
        val url = deeplinks.formatUrl(
          Deeplink.Authed.RoomDeeplink(RoomIdOrAlias(room.value?.urlAlias ?: screen.roomId.token))
        ).toString()
        // Falls back to the default subject when the room or its title is null.
        val subject = room.value?.title?.let { resources.getString(R.string.room_invitation_subject_fmt, it) }
          ?: resources.getString(R.string.room_invitation_subject_default)
        navigator.launchTextShareChooser(url, subject)
      }
      is Room.Event.OnChatClick -> navigator.goTo(ChatsSheet)
      is Room.Event.OnRoomSettingsClick -> navigator.goTo(RoomSettingsSheet)
      is Room.Event.OnCanvasTap -> {
        // With a tool selected, a tap does nothing here. Otherwise a tap clears any selection
        // first, and only a tap with nothing selected toggles the reduced overlay.
        if (toolsState.selectedTool == null) {
          if (selectionState.mode != BoardSelectionState.Mode.None) {
            selectionState.reset()
          } else {
            overlayState.toggleReduced()
          }
        }
      }
      is Room.Event.OnHeadHandSelected -> headHandSelectedEffect(this, event)
      is Room.Event.ToggleAudio -> webRtcState.send(RoomWebRtc.Event.ToggleAudio(event.value))
      is Room.Event.ToggleVideo -> webRtcState.send(RoomWebRtc.Event.ToggleVideo(event.value))
      is Room.Event.ToggleScreenshare -> webRtcState.send(RoomWebRtc.Event.ToggleScreenshare)
      is Room.Event.OnProfileClick -> {
        // The target is SELF for the own id, FRIEND when the id is in the friend set at click
        // time, and OTHER otherwise. The source is always reported as ROOM_FEED.
        analytics.profileOpened(
          Analytics.ProfileOpenedSource.ROOM_FEED,
          if (event.userId == userId) {
            Analytics.ProfileTarget.SELF
          } else if (event.userId in friendIds.value) {
            Analytics.ProfileTarget.FRIEND
          } else {
            Analytics.ProfileTarget.OTHER
          }
        )
        navigator.goTo(ProfileSheet(event.userId, screen.roomId))
      }
      is Room.Event.GoBack -> navigator.pop()
      is Room.Event.FocusRoomFeed -> {
        // Reports how many users are present at the moment the feed opens.
        analytics.roomFeedOpened(present.value.size)
        navigator.goTo(RoomFeedSheet)
      }
      is Room.Event.OpenGifPicker -> gifNavigator.goTo(GifPickerSheet())
      is Room.Event.OpenEmojiPicker -> emojiNavigator.goTo(EmojiPickerSheet(emotes = false))
      is Room.Event.OpenImagePicker -> imagePickerNavigator.goTo(ImagePickerSheet())
      is Room.Event.OpenDecorPicker -> decorNavigator.goTo(RoomDecorSheet)
      is Room.Event.PostGif -> scope.launch { presentPostGif(this@RoomPresenter, event, nextZIndex, members, onlineStatuses) }
      is Room.Event.PostDecor -> scope.launch { presentPostDecor(this@RoomPresenter, event, nextZIndex) }
      is Room.Event.RoomFeedEvent -> roomFeedState.send(event.event)
      is Room.Event.DataMessageReceived ->
        presentHandleDataMessage(elementsState, reactions, headHands, drawingsState, particles, viewport, scope, cursors, event.dataMessage)
      is Room.Event.OpenMembersDrawer -> navigator.goTo(RoomMembersSheet)
      is Room.Event.OnAddArtboardClick -> {
        // viewport.bounds must be known here or the !! throws. The new artboard is centered in
        // the viewport.
        val size = BoardElement.Artboard.DEFAULT_SIZE
        val origin = viewport.bounds!!.center - size.center
        // Sent back through the handler, where the AddArtboard branch launches the creation effect
        // with z-index and member data.
        send(sendState, Room.Event.AddArtboard(origin, size))
      }
      is Room.Event.OnAddMediaPlayerClick -> {
        val size = BoardElement.MediaPlayer.DEFAULT_SIZE
        // Centers the new media player in the viewport
        val origin = viewport.bounds!!.center - size.center
        // A viewport centered at (500, 400) and a size centered at (150, 100) give an origin of
        // (350, 300).
        send(sendState, Room.Event.AddMediaPlayer(origin, size))
      }
      is Room.Event.AddRecentReaction -> scope.launch { addRecentReactionLambda(event, ownProfile) }
      is Room.Event.SendReaction -> {
        // Without an own camera, nothing is sent and no analytics is recorded. Otherwise the
        // reaction starts at a random point in the camera bounds, with x drawn between left and
        // right and y between top and bottom.
        ownCameraElement.value?.let { camera ->
          val bounds = camera.bounds
          // A random point inside the own camera
          val offset = BpOffset(
            Bp(random.nextFloat(bounds.left.value, bounds.right.value)),
            Bp(random.nextFloat(bounds.top.value, bounds.bottom.value))
          )
          analytics.roomReactionSent(event.blasted, event.emoji.value)
          scope.launch { presentReaction(this@RoomPresenter, RoomEvent.Reaction(offset, event.emoji.value), sendState) }
        }
      }
      is Room.Event.SendReactionDirected -> {
        // Analytics is recorded with blasted set to true before sendReactionDirected checks for an
        // own camera, so it is recorded even when nothing is sent. The angle is rounded to whole
        // degrees, so 44.6 becomes 45.
        analytics.roomReactionSent(true, event.emoji.value)
        sendReactionDirected(
          scope, ownCameraElement, elements, sendState, event.emoji.value,
          event.angle.degrees.roundToInt(), event.distance.value,
        )
      }
      is Room.Event.LockElement -> scope.launch { lockElementEffect(this@RoomPresenter, event, hapticFeedback) }
      is Room.Event.MoveToFront -> scope.launch { moveToFrontEffect(this@RoomPresenter, event, nextZIndex) }
      is Room.Event.MoveToBack -> scope.launch { moveToBackEffect(this@RoomPresenter, event, prevZIndex) }
      is Room.Event.DeleteElement -> scope.launch { deleteElementLambda(event) }
      is Room.Event.OpenColorPicker -> {
        // The picker opens with the event's current color, and its answer selects the draw tool.
        analytics.roomColorPickerOpened()
        colorNavigator.goTo(ColorPickerSheet(event.color))
      }
      is Room.Event.Mirror -> scope.launch { mirrorEffect(this@RoomPresenter, event, elements) }
      is Room.Event.CycleClipType -> webRtcState.send(RoomWebRtc.Event.CycleClipType(event.element))
      is Room.Event.AddArtboard -> scope.launch { createArtboardEffect(event, members, onlineStatuses, nextZIndex) }
      is Room.Event.AddMediaPlayer -> scope.launch { addMediaPlayerLambda(event, nextZIndex, members, onlineStatuses) }
      is Room.Event.SaveElement ->
        saveElementEffect(elementsState, event, writeExternalStoragePermission, this, room, profiles, pendingDownloadable)
      is Room.Event.PostPhoto -> scope.launch { presentPostPhoto(this@RoomPresenter, event, nextZIndex, members, onlineStatuses) }
      is Room.Event.OnLockedOut -> scope.launch { lockedOutEffect(hapticFeedback, overlayState, event) }
      is Room.Event.SendDataEvent ->
        scope.launch {
          // presentSendDataEvent gets the same scope both as its launcher and as an argument for
          // any work it starts.
          presentSendDataEvent(event, this@RoomPresenter, elementsState, reactions, headHands, drawingsState, particles, viewport, scope, cursors)
        }
    }
  }

  companion object {
    /**
     * Board limits shared by every presenter instance and handed to rememberBoardElementsState.
     */
    private val limits =
      BoardLimits(
        Bp(10_000f),
        Bp(50f),
        Bp(3_000f),
        Bp(250f),
        45.degrees,
        1.degrees,
      )

    /** Hands the event to whichever send function the state holds at call time. */
    fun presentSend(sendState: MutableState<(Room.Event) -> Unit>, event: Room.Event) {
      // Public counterpart of the private send, for code that holds only sendState.
      sendState.value(event)
    }
  }
}

/** Reports a newly added board element together with the current member and online counts. */
internal fun presentBoardElementAdded(
  analytics: Analytics,
  presenter: RoomPresenter,
  members: State<PersistentSet<RoomMember>?>,
  onlineStatuses: State<PersistentMap<UserId, OnlineStatus>?>,
  boardElementType: Analytics.BoardElementType,
) {
  // A count is null while it is unknown: a null members.value gives no member count. The online
  // count counts Online entries, so statuses {a: Online, b: Offline, c: Online} give 2.
  analytics.boardElementAdded(
    boardElementType,
    presenter.screen.roomId.token,
    Analytics.BoardElementAddedDestination.ROOM,
    members.value?.size,
    onlineStatuses.value?.count { it.value == OnlineStatus.Online },
  )
}

/** Routes an incoming room data message to the state that renders it. */
internal fun presentHandleDataMessage(
  elementsState: BoardElementsState,
  reactions: RoomReactionsState,
  headHands: RoomHeadHandsState,
  drawingsState: RoomDrawingsState,
  particles: PartyJsParticlesSpawner,
  viewport: BoardViewportState,
  scope: CoroutineScope,
  cursors: RoomCursorsState,
  message: RoomDataMessage,
) {
  // Element resize, translation and rotation go to the elements state as the whole message. Head
  // hands and cursors also get the sender id, and cursor handling is launched on the scope. A
  // plain reaction carries only a position, while a directed one adds its destination and hit
  // flag. Any other event is ignored.
  when (val dataEvent = message.event) {
    is RoomEvent.ElementResize,
    is RoomEvent.ElementTranslation,
    is RoomEvent.ElementRotation -> elementsState.handleDataMessage(message)
    is RoomEvent.Reaction -> reactions.add(dataEvent.reaction, dataEvent.position)
    is RoomEvent.HandPosition -> headHands.handleDataMessage(dataEvent, message.senderId)
    is RoomEvent.Stroke -> drawingsState.handleDataMessage(dataEvent)
    is RoomEvent.Particles -> particles.spawn(dataEvent, viewport)
    is RoomEvent.CursorPosition ->
      scope.launch { cursors.handleDataMessage(dataEvent, message.senderId) }
    is RoomEvent.ReactionDirected ->
      reactions.add(
        dataEvent.reaction,
        dataEvent.position,
        dataEvent.destination,
        dataEvent.doesHit,
      )
    else -> Unit
  }
}
