package fm.here.ui.features.room

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalResources
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.flatMapLatestState
import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.windowed
import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.base.koin.getInroomScopeOrNull
import fm.here.base.util.select
import fm.here.core.config.FeatureFlags
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomEventRepository
import fm.here.core.features.room.RoomFeedItemRepository
import fm.here.core.features.room.RoomMemberRepository
import fm.here.core.features.room.RoomPresenceManager
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.RoomWaitlistRepository
import fm.here.media.downloader.Downloadable
import fm.here.media.downloader.MediaDownloader
import fm.here.ui.R
import fm.here.ui.features.board.BoardLimits
import fm.here.ui.features.board.state.BoardToolsState
import fm.here.ui.features.board.state.rememberBoardElementsState
import fm.here.ui.features.board.state.rememberBoardSelectionState
import fm.here.ui.features.colorpicker.ColorPicker
import fm.here.ui.features.emojipicker.EmojiPicker
import fm.here.ui.features.gifpicker.GifPicker
import fm.here.ui.features.imagepicker.PickedMedia
import fm.here.ui.features.room.canvas.rememberOutsideReactionParticleSpawner
import fm.here.ui.features.room.canvas.state.rememberHeadHandsState
import fm.here.ui.features.room.canvas.state.rememberRoomCanvasToolsState
import fm.here.ui.features.room.canvas.state.rememberRoomCursorsState
import fm.here.ui.features.room.canvas.state.rememberRoomDrawingsState
import fm.here.ui.features.room.canvas.state.rememberRoomReactionsState
import fm.here.ui.features.room.canvas.state.rememberRoomViewportState
import fm.here.ui.features.room.canvas.state.rememberRoomWebRtcState
import fm.here.ui.features.room.decor.RoomDecorResult
import fm.here.ui.features.room.feed.RoomFeedPresenter
import fm.here.ui.features.room.mediaplayer.YouTubeSearch
import fm.here.ui.features.room.overlay.RoomTopBarState
import fm.here.ui.features.room.overlay.tools.RoomCanvasTool
import fm.here.ui.features.room.webrtc.RoomWebRtcPresenter
import fm.here.ui.shared.particles.rememberPartyJsParticlesSpawner
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.collections.immutable.plus
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import org.koin.androidx.compose.koinViewModel

/**
 * Presents the [Room.State] of a [RoomScreen]: it combines the room's data sources, derived values,
 * answering navigators and effects into one state.
 */
class RoomPresenter(
    private val screen: RoomScreen,
    private val navigator: Navigator,
    private val roomEventRepository: RoomEventRepository,
    private val roomPresenceManager: RoomPresenceManager,
    private val roomRepository: RoomRepository,
    private val boardElementRepository: BoardElementRepository,
    private val chatRepository: ChatRepository,
    private val webRtcPresenter: RoomWebRtcPresenter,
    private val config: Config,
    private val userProfileRepository: UserProfileRepository,
    private val roomMemberRepository: RoomMemberRepository,
    private val roomPresenceRepository: RoomPresenceRepository,
    private val friendsRepository: FriendsRepository,
    private val featureFlags: FeatureFlags,
    private val mediaDownloader: MediaDownloader,
    private val roomFeedPresenter: RoomFeedPresenter,
    private val roomFeedItemRepository: RoomFeedItemRepository,
    private val roomWaitlistRepository: RoomWaitlistRepository,
    private val userId: UserId,
) : Presenter<Room.State> {

    @OptIn(ExperimentalCoroutinesApi::class, ExperimentalPermissionsApi::class)
    @Composable
    override fun present(): Room.State {
        // Resolves the CloseRoomViewModel of the in-room scope; the instance itself isn't used here.
        val inroomScope = getInroomScopeOrNull()
        if (inroomScope != null) {
            koinViewModel<CloseRoomViewModel>(scope = inroomScope)
        }

        val scope = rememberCoroutineScope()
        val hapticFeedback = LocalHapticFeedback.current
        val resources = LocalResources.current
        val webRtcState = rememberRoomWebRtcState(webRtcPresenter)
        val showUnknownItems by featureFlags.showUnknownItems.collectAsState()
        val optimizeDrawings by featureFlags.optimizeDrawings.collectAsState()
        val debounceDrawings by featureFlags.debounceDrawings.collectAsState()
        val showSaveToDevice by featureFlags.showSaveToDevice.collectAsState()
        val context = LocalContext.current

        // Unknown (null) summaries count as zero unread.
        val chatUnreadCount by rememberStateFlowAsState {
            chatRepository.chatSummaries.mapState { summaries ->
                (summaries?.values ?: emptyList()).sumOf(ChatSummary::unreadCount)
            }
        }
        val friendIdsHolder = rememberStateFlowAsState {
            friendsRepository.friendIds.mapState { (it as? ResultWithError.Ok)?.value }
        }

        // Error results become an empty list, so a failed load looks the same as an empty board.
        val elementsHolder = rememberStateFlowAsState {
            boardElementRepository.observe(screen.roomId)
                .mapState { (it as? ResultWithError.Ok)?.value ?: persistentListOf<BoardElement>() }
        }
        val elements by elementsHolder
        // The next z index is one above the highest and the previous one is one below the lowest.
        // With zIndex 2 and 5, next is 6 and prev is 1. An empty board gives 0 for both.
        val nextZIndexHolder = remember { derivedStateOf { elements.maxOfOrNull { it.zIndex }?.plus(1) ?: 0 } }
        val prevZIndexHolder = remember { derivedStateOf { elements.minOfOrNull { it.zIndex }?.minus(1) ?: 0 } }

        // Only the first camera element created by this user is used. Any others are ignored.
        val ownCameraElementHolder = remember {
            derivedStateOf {
                elements.asSequence()
                    .filterIsInstance<BoardElement.Camera>()
                    .firstOrNull { it.createdBy == userId }
            }
        }
        val ownCameraElement by ownCameraElementHolder

        val membersHolder = rememberStateFlowAsState {
            roomMemberRepository.observe(screen.roomId).mapState { (it as? ResultWithError.Ok)?.value }
        }
        val members by membersHolder
        val memberIds by remember {
            derivedStateOf { members?.map { it.id }?.toImmutableSet() }
        }
        // Re-subscribes to online statuses for every new member list. An error result observes an
        // empty list.
        val onlineStatusesHolder = rememberStateFlowAsState {
            roomMemberRepository.observe(screen.roomId).flatMapLatestState { result ->
                roomPresenceManager.observeOnlineStatuses(
                    screen.roomId,
                    (result as? ResultWithError.Ok)?.value.orEmpty()
                )
            }
        }

        val roomHolder = rememberStateFlowAsState {
            roomRepository.observe(screen.roomId).mapState { (it as? ResultWithError.Ok)?.value }
        }
        val room by roomHolder

        val ownMember by remember {
            derivedStateOf {
                members?.find { it.id == userId }
            }
        }

        // Called again every time ownMember changes to a new non-null value. A null member, such
        // as while members load, is skipped.
        LaunchedEffect(Unit) {
            snapshotFlow { ownMember }.collect { member ->
                member?.let { userPresence ->
                    trackUserPresence(
                        userPresence = userPresence,
                        roomPresenceManager = roomPresenceManager,
                        roomRepository = roomRepository,
                        screenRoomId = screen.roomId,
                        userId = userId
                    )
                }
            }
        }

        // False while members are unknown or the own member is not among them.
        val isOwnerOrHost by remember {
            derivedStateOf { ownMember?.isOwnerOrHost == true }
        }

        // Keyed on the role: when the user stops being owner or host, the running collection is
        // cancelled and nothing new starts.
        LaunchedEffect(isOwnerOrHost) {
            if (isOwnerOrHost) {
                // Prepending 0 before the pairwise window lets a waitlist that is already
                // non-empty on the first emission count as a rise. Sizes 0 then 2 trigger a
                // promotion, while 2 then 1 do not. distinctUntilChanged keeps a repeated size
                // from forming an equal pair.
                roomWaitlistRepository.observe(screen.roomId)
                    .mapNotNull { (it as? ResultWithError.Ok)?.value }
                    .map { waitlist -> waitlist.size }
                    .distinctUntilChanged()
                    .onStart { emit(0) }
                    .windowed(2)
                    .mapNotNull { (previous, current) -> if (current > previous) Unit else null }
                    .collect { handleWaitlistEntryPromotion(roomWaitlistRepository, screenRoomId = screen.roomId) }
            }
        }

        // False until the room has loaded.
        val membersCanAddContent by remember {
            derivedStateOf { room?.membersCanAddContent ?: false }
        }

        val roomFeedState = roomFeedPresenter.present()

        // Keyed on memberIds, so the profile flow is rebuilt whenever the member set changes. The
        // own id is always requested, even while members are unknown. Members {a, b} request {a,
        // b, userId}.
        val profilesHolder = rememberStateFlowAsState(memberIds) {
            userProfileRepository.observe(memberIds.orEmpty() + userId)
                .mapState { (it as? ResultWithError.Ok)?.value.orEmpty() }
        }
        val profiles by profilesHolder
        val users by remember { derivedStateOf { profiles.mapValues { it.value.toDesign() }.toImmutableMap() } }
        val presentHolder = rememberStateFlowAsState {
            roomPresenceRepository.observe(screen.roomId)
                .mapState { (it as? ResultWithError.Ok)?.value.orEmpty() }
        }
        val present by presentHolder
        val ownProfileHolder = remember { derivedStateOf { profiles[userId] } }
        val ownProfile by ownProfileHolder
        // Holds a no-op until the assignment near the end of present() runs. An event sent before
        // that point in the first composition is dropped.
        val sendState = remember { mutableStateOf<(Room.Event) -> Unit>({}) }

        fun send(event: Room.Event) {
            sendState.value(event)
        }

        val elementsState = rememberBoardElementsState(
            elements = elements,
            limits = limits,
            showUnknownBoardElements = showUnknownItems,
            userId = userId
        ) { event ->
            onBoardElementsEvent(hapticFeedback, scope, sendState, event)
        }

        val drawingsState = rememberRoomDrawingsState(
            { event -> onDrawingEvent(scope, sendState, elementsHolder, event) },
            elements,
            debounceDrawings,
            optimizeDrawings,
        )

        val selectionState = rememberBoardSelectionState(elementsState, isOwnerOrHost) { event ->
            onBoardSelectionEvent(hapticFeedback, sendState, event)
        }

        // Null until the room has loaded.
        val initialViewport = room?.defaultViewport
        val viewport = rememberRoomViewportState(initialViewport, room?.borders)
        val cursors = rememberRoomCursorsState(present)
        val particles = rememberPartyJsParticlesSpawner()
        val headHands = rememberHeadHandsState(elementsState, ::send, present, viewport, userId)
        val reactions = rememberRoomReactionsState()
        val outsideReactions = rememberOutsideReactionParticleSpawner()

        val youTubeSearchNavigator = rememberAnsweringNavigator<YouTubeSearch.Result>(navigator) { result ->
            setYouTubeVideoOnElement(scope, selectionState, result.result)
        }

        // Reads users through its delegate on every call, so the lambda sees the latest derived
        // map even though it is remembered once.
        val getUser = remember { { id: UserId -> users[id] } }

        val elementScopeFactory = remember {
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
                elementPresenter(selectionState, viewport, scope, youTubeSearchNavigator, element)
            }
        }

        val toolsState: BoardToolsState = rememberRoomCanvasToolsState(elementsState, drawingsState, viewport, headHands, userId)

        val overlayState = rememberRoomOverlayState(
            elementsState,
            viewport,
            headHands,
            selectionState,
            toolsState,
            eventSink = ::send,
            recentReactions = (ownProfile?.recentReactions ?: emptyList()).toImmutableList(),
            availableReactions = (ownProfile?.reactions ?: emptyMap()).toImmutableMap(),
            hasAddingElementsPrivileges = membersCanAddContent,
            videoButtonStateLeftSide = webRtcState.videoButtonState,
            audioButtonStateLeftSide = webRtcState.audioButtonState,
            chatNotificationCount = roomFeedState.unreadCount,
            showSaveToDevice = showSaveToDevice,
        )

        // viewport.bounds is asserted non-null; a result that arrives before the viewport has
        // bounds throws.
        val decorNavigator = rememberAnsweringNavigator<RoomDecorResult>(navigator) { result ->
            send(Room.Event.PostDecor(result, viewport.bounds!!))
        }

        val emojiNavigator = rememberAnsweringNavigator<EmojiPicker.EmojiPickerResult.EmojiResult>(navigator) { result ->
            overlayState.addReaction(result.emoji)
        }

        // Same non-null assertion on viewport.bounds as for decor results.
        val gifNavigator = rememberAnsweringNavigator<GifPicker.Result>(navigator) { result ->
            send(Room.Event.PostGif(result.giphyResource, viewport.bounds!!))
        }

        val colorNavigator = rememberAnsweringNavigator<ColorPicker.Result>(navigator) { result ->
            overlayState.selectTool(RoomCanvasTool.Draw(result.color))
        }

        // Same non-null assertion on viewport.bounds as for decor results.
        val imagePickerNavigator = rememberAnsweringNavigator<PickedMedia>(navigator) { result ->
            send(Room.Event.PostPhoto(result.uri, viewport.bounds!!))
        }

        // Messages from the room event stream are passed on to the event handler.
        LaunchedEffect(Unit) {
            roomEventRepository.observe().collect { message ->
                send(Room.Event.DataMessageReceived(message))
            }
        }

        LaunchedEffect(webRtcState) {
            with(webRtcState) { collectState(viewport = viewport) }
        }

        // Once multi-presence is detected, show a toast and leave the room.
        LaunchedEffect(Unit) {
            // Suspends until detection first reports true. This effect runs once, so the toast and
            // GoBack happen at most once.
            roomPresenceManager.isMultiPresenceDetected().first { it }
            Toast.makeText(context, R.string.room_multipresence_toast, Toast.LENGTH_LONG).show()
            send(Room.Event.GoBack)
        }

        // Keyed on the element id rather than the element itself. The viewport recenters when the
        // own camera appears or is replaced, but not each time its bounds change.
        LaunchedEffect(ownCameraElement?.id) {
            ownCameraElement?.let { element ->
                viewport.centerOn(element.bounds)
            }
        }

        // Each feed list is compared with the one before it, so only items that were absent from
        // the previous list spawn particles. There is no starting value, so items in the first
        // list never spawn.
        LaunchedEffect(Unit) {
            roomFeedItemRepository.observe()
                .mapNotNull { (it as? ResultWithError.Ok)?.value }
                .windowed(2)
                .flatMapLatest { (previous, current) -> current.filterNot { it in previous }.asFlow() }
                .collect { item -> outsideReactions.spawn(item) }
        }

        // Includes the own profile plus everyone in the presence map.
        val roomUsers = profiles.select(persistentSetOf(userId) + present.keys).toDesign()
        val networkState = webRtcState.networkStateFor(userId)
        val topBarState = RoomTopBarState(
            networkState = networkState,
            roomUsers = roomUsers,
            chatNotificationCount = chatUnreadCount,
        )

        val pendingDownloadableHolder = remember { mutableStateOf<Downloadable?>(null) }
        var pendingDownloadable by pendingDownloadableHolder
        // The download waits here until permission is granted. It is cleared only on a grant, so
        // after a denial it stays pending.
        val writeExternalStoragePermission = rememberPermissionState("android.permission.WRITE_EXTERNAL_STORAGE") { isGranted ->
            if (isGranted) {
                pendingDownloadable?.let { mediaDownloader.downloadMedia(it) }
                pendingDownloadable = null
            }
        }

        // Reassigned on every composition, so send() always reaches onEvent with the values
        // captured in the latest composition. Callbacks passed to the board, drawing and selection
        // states hold sendState rather than a lambda, so they pick up each new handler.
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

        return Room.State(
            room = room,
            topBarState = topBarState,
            overlayState = overlayState,
            webRtcState = webRtcState,
            sendEvent = ::send,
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
            toolsState = toolsState
        )
    }

    companion object {
        /**
         * Shared by every presenter instance.
         */
        private val limits = BoardLimits()
    }
}
