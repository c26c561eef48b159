/*
 * Builds a room screen's call state in Compose: it observes the room and its board elements,
 * derives the own camera and screenshare elements, and keeps connection, network, audio and lens
 * values in remembered state. LaunchedEffects connect to the video server and hand these state
 * holders to collectors, helpers and observers that write back into them. The returned State holds
 * the current values plus send, which maps UI events onto the stream controller, permission
 * requests and suspending helpers. Turning the camera or microphone on first goes through a
 * permission request, whose grant callback repeats the toggle. Top-level helpers rebuild network
 * states and video subscriptions from the elements in view.
 */
package fm.here.ui.features.room.webrtc

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.config.FeatureFlags
import fm.here.core.connectivity.ConnectivityManager
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.RoomPresenceManager
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.SessionLogManager
import fm.here.core.features.room.data.MediaStream
import fm.here.core.features.room.data.NetworkState
import fm.here.core.features.room.data.toCore
import fm.here.core.features.room.data.toWebRtc
import fm.here.core.features.room.data.toWebRtcAudioStream
import fm.here.core.features.room.data.toWebRtcVideoStream
import fm.here.core.prefs.StoredPrefs
import fm.here.media.snap.SnapErrorHandler
import fm.here.media.snap.SnapLensRepository
import fm.here.media.snap.SnapSurfaceIO
import fm.here.media.snap.data.Lens
import fm.here.ui.features.room.RoomScreen
import fm.here.ui.features.room.overlay.AudioButtonState
import fm.here.ui.features.room.overlay.VideoButtonState
import fm.here.uicore.config.Config
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.webrtc.StreamController
import fm.here.webrtc.WebRtcClient
import fm.here.webrtc.rtc.stats.analyzer.NetworkStateAnalyzer
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Presents the calls of a room: connects to the room's video server, spawns the own camera, turns
 * camera, microphone and screenshare on and off, subscribes to the cameras in view and reports
 * network states, audio levels and Snap lenses.
 */
class RoomWebRtcPresenter(
  internal val analytics: Analytics,
  internal val arguments: RoomScreen,
  internal val boardElementRepository: BoardElementRepository,
  private val config: Config,
  internal val connectivityManager: ConnectivityManager,
  private val featureFlags: FeatureFlags,
  private val snapErrorHandler: suspend () -> Result<SnapErrorHandler>,
  private val snapLensRepository: suspend () -> Result<SnapLensRepository>,
  private val snapSurfaceIO: suspend () -> Result<SnapSurfaceIO>,
  private val navigator: Navigator,
  private val networkStateAnalyzer: NetworkStateAnalyzer,
  internal val roomPresenceManager: RoomPresenceManager,
  internal val roomRepository: RoomRepository,
  internal val sessionLogManager: SessionLogManager,
  private val storedPrefs: StoredPrefs,
  internal val streamController: StreamController,
  internal val userId: UserId,
  private val webRtcClient: WebRtcClient,
) : Presenter<RoomWebRtc.State> {

  @OptIn(ExperimentalPermissionsApi::class)
  @Composable
  override fun present(): RoomWebRtc.State {
    // Coroutines launched here are cancelled when the presenter leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    val elements = rememberStateFlowAsState {
      boardElementRepository.observe(arguments.roomId).mapState(ElementsResultMapper)
    }
    val room = rememberStateFlowAsState {
      roomRepository.observe(arguments.roomId).mapState(RoomResultMapper)
    }
    // Kept as a State holder rather than a delegate, because helpers receive the holder and read
    // its current value later.
    val ownCameraElement = remember {
      derivedStateOf {
        elements.value.filterIsInstance<BoardElement.Camera>().firstOrNull { it.createdBy == userId }
      }
    }
    val ownScreenshareElement by remember {
      derivedStateOf {
        elements.value.filterIsInstance<BoardElement.Screenshare>().firstOrNull { it.createdBy == userId }
      }
    }
    // One above the highest zIndex, or 1 on an empty board; it is passed to ScreenshareStarter.
    val nextZIndex = remember { derivedStateOf { (elements.value.maxOfOrNull { it.zIndex } ?: 0) + 1 } }

    val isConnected = remember { mutableStateOf(false) }
    val networkStates = remember { mutableStateOf<PersistentMap<UserId, NetworkState>>(emptyImmutableMap()) }
    // Saveable, so the camera and mic choices survive recreation while the other values reset.
    val isVideoOn = rememberSaveable { mutableStateOf(false) }
    val isAudioOn = rememberSaveable { mutableStateOf(false) }
    val openCameraStreams = remember { mutableStateOf<PersistentSet<UserId>>(emptyImmutableSet()) }
    // Set by ViewportUpdated events; it drives video subscriptions and where a new screenshare is
    // placed.
    val viewportBounds = remember { mutableStateOf(BpRect.Zero) }
    val audioLevels = remember { mutableStateOf<PersistentMap<UserId, Float>>(emptyImmutableMap()) }
    val audioVolumes by streamController.remoteAudioVolumes().collectAsState()
    val showCameraPermissionDialog = remember { mutableStateOf(false) }
    val showMicPermissionDialog = remember { mutableStateOf(false) }

    val enableBackgroundRemoval = featureFlags.enableBackgroundRemoval.collectAsState()
    val enableWebRtcSessionLog = featureFlags.enableWebRtcSessionLog.collectAsState()
    // Seeded once from the flag's current value instead of being collected; SnapErrorObserver
    // receives it as a MutableState.
    val enableSnapLenses = remember { mutableStateOf(featureFlags.enableSnapLenses.value) }
    val selectedLens = remember { mutableStateOf<Lens?>(null) }
    val snapLensRepositoryState = remember { mutableStateOf<SnapLensRepository?>(null) }
    val snapErrorHandlerState = remember { mutableStateOf<SnapErrorHandler?>(null) }
    // Starts as true, so the tutorial stays hidden until the stored value is read.
    val snapTutorialShown by remember { storedPrefs.snapTutorialShown }.collectAsState(initial = true)
    // Keyed on the repository, so the lens flow is rebuilt once the repository loads; the list
    // stays empty while none is loaded.
    val snapLenses by remember(snapLensRepositoryState.value) {
      snapLensRepositoryState.value?.observeLenses()?.map { it.toImmutableList() }
        ?: kotlinx.coroutines.flow.flowOf(emptyImmutableList())
    }.collectAsState(initial = emptyImmutableList())

    // A grant runs the toggle that send held back while permission was missing; a denial shows the
    // dialog instead.
    val cameraPermission = rememberPermissionState(Manifest.permission.CAMERA) { isGranted ->
      if (isGranted) {
        presentToggleVideo(scope, ownCameraElement, isVideoOn, shouldTurnVideoOn = true)
      } else {
        showCameraPermissionDialog.value = true
      }
    }
    val micPermission = rememberPermissionState(Manifest.permission.RECORD_AUDIO) { isGranted ->
      if (isGranted) {
        presentToggleAudio(scope, ownCameraElement, isAudioOn, shouldTurnAudioOn = true)
      } else {
        showMicPermissionDialog.value = true
      }
    }

    // A granted screen capture places the screenshare in the middle of the viewport.
    val screenCaptureLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
      val data = result.data
      // Centers the 640x360 screenshare in the viewport: a viewport 0..1000 wide gives a left edge
      // of (0 + 1000 - 640) / 2 = 180.
      if (result.resultCode == Activity.RESULT_OK && data != null) {
        val bounds = viewportBounds.value
        val origin = BpOffset(
          ((bounds.left.value + bounds.right.value - SCREENSHARE_SIZE.width.value) / 2).bp,
          ((bounds.top.value + bounds.bottom.value - SCREENSHARE_SIZE.height.value) / 2).bp,
        )
        scope.launch { ScreenshareStarter(this@RoomWebRtcPresenter, origin, SCREENSHARE_SIZE, data, nextZIndex).start() }
      }
    }

    LaunchedEffect(Unit) {
      // A failure to get the server is only logged, and no connection is attempted.
      roomRepository.getVideoServer(arguments.roomId).onSuccess { server ->
        webRtcClient.connect(server.toWebRtc())
      }.onFailure { log.e(it, "Failed to get the video server") }
    }
    LaunchedEffect(Unit) {
      // The collector receives every state holder it may update on connection changes.
      webRtcClient.state().collect(
        WebRtcStateCollector(this@RoomWebRtcPresenter, isConnected, networkStates, isVideoOn, isAudioOn, viewportBounds, elements, openCameraStreams)
      )
    }
    LaunchedEffect(Unit) {
      RoomWebRtcPresenterMapFlow(networkStateAnalyzer.inboundStreamStates())
        .collect(NetworkStatesCollector(isConnected, elements, this@RoomWebRtcPresenter, networkStates))
    }
    LaunchedEffect(Unit) {
      networkStateAnalyzer.outboundNetworkStates()
        .map { it.toCore() }
        .collect(RoomWebRtcPresenterNetworkStateCollector(this@RoomWebRtcPresenter, isConnected, ownCameraElement, networkStates, scope, isVideoOn))
    }
    LaunchedEffect(Unit) {
      val updater = AudioLevelsUpdater(this@RoomWebRtcPresenter)
      // Each pair of remote levels and local level is merged into one map by the updater and
      // published.
      combine(streamController.remoteAudioLevels(), streamController.localAudioLevel()) { levels, localLevel ->
        updater.update(levels, localLevel)
      }.collect { audioLevels.value = it }
    }
    LaunchedEffect(Unit) {
      // Rechecks the room's camera and microphone rules on every room change, using the current
      // on/off state.
      snapshotFlow { room.value }.collect {
        enforceRoomPermissions(room, isVideoOn, scope, ownCameraElement, this@RoomWebRtcPresenter, isAudioOn)
      }
    }
    LaunchedEffect(Unit) {
      // Pairing the two values reruns the subscription diff when either one changes.
      snapshotFlow { viewportBounds.value to elements.value }.collect {
        updateVideoSubscriptions(this@RoomWebRtcPresenter, viewportBounds, elements, openCameraStreams)
      }
    }
    LaunchedEffect(Unit) {
      CameraBackgroundRemovalObserver(elements, this@RoomWebRtcPresenter, enableBackgroundRemoval, ownCameraElement, scope, selectedLens).observe()
    }
    LaunchedEffect(Unit) {
      collectSelectedLens(selectedLens, this@RoomWebRtcPresenter)
    }
    LaunchedEffect(enableSnapLenses.value) {
      // Both load only while lenses are enabled. A failure leaves them null, which keeps the lens
      // list empty.
      if (enableSnapLenses.value) {
        snapLensRepositoryState.value = snapLensRepository().getOrNull()
        snapErrorHandlerState.value = snapErrorHandler().getOrNull()
      }
    }
    // Restarts whenever a new error handler is loaded.
    LaunchedEffect(snapErrorHandlerState.value) {
      SnapErrorObserver(snapErrorHandlerState, this@RoomWebRtcPresenter, selectedLens, enableSnapLenses).observeSnapErrors()
    }
    LaunchedEffect(enableWebRtcSessionLog.value) {
      // Restarts when the session-log flag flips, so the observer sees the new value.
      SessionLogObserver(enableWebRtcSessionLog, ownCameraElement, this@RoomWebRtcPresenter).observeSessionLogs()
    }

    val roomValue = room.value
    val videoButtonState = when {
      // Disabled wins while disconnected or when the room forbids cameras; a room not yet loaded
      // (null) does not disable the button. On carries the own network state, or GOOD when none is
      // recorded.
      !isConnected.value || roomValue?.membersCanUseCamera == false -> VideoButtonState.Disabled
      isVideoOn.value -> VideoButtonState.On(networkStates.value[userId] ?: NetworkState.GOOD)
      else -> VideoButtonState.Off
    }
    val audioButtonState = when {
      !isConnected.value || roomValue?.membersCanUseMicrophone == false -> AudioButtonState.Disabled
      isAudioOn.value -> AudioButtonState.On
      else -> AudioButtonState.Off
    }

    // Recreated on each composition, so it closes over the current state holders and values.
    fun send(event: RoomWebRtc.Event) {
      when (event) {
        is RoomWebRtc.Event.ToggleVideo ->
          if (event.value && !cameraPermission.status.isGranted) {
            cameraPermission.launchPermissionRequest()
          } else {
            presentToggleVideo(scope, ownCameraElement, isVideoOn, event.value)
          }
        is RoomWebRtc.Event.ToggleAudio ->
          if (event.value && !micPermission.status.isGranted) {
            micPermission.launchPermissionRequest()
          } else {
            presentToggleAudio(scope, ownCameraElement, isAudioOn, event.value)
          }
        is RoomWebRtc.Event.SetAudioVolume ->
          streamController.setRemoteAudioVolume(event.audioStream.toWebRtcAudioStream(), event.volume)
        is RoomWebRtc.Event.ToggleScreenshare -> {
          val screenshare = ownScreenshareElement
          // An existing own screenshare is stopped. Otherwise screen capture is requested, and the
          // launcher result creates the element.
          if (screenshare != null) {
            scope.launch { roomWebRtcPresenterStopScreenshare(true, screenshare, userId) }
          } else {
            // Without the projection service the event is dropped; return leaves send.
            val projectionManager = context.getSystemService(MediaProjectionManager::class.java) ?: return
            screenCaptureLauncher.launch(projectionManager.createScreenCaptureIntent())
          }
        }
        is RoomWebRtc.Event.ViewportUpdated -> viewportBounds.value = event.bounds
        is RoomWebRtc.Event.OnDismissCameraPermissionDialog -> {
          showCameraPermissionDialog.value = false
          if (event.goToSettings) context.openAppSettings()
        }
        is RoomWebRtc.Event.OnDismissMicPermissionDialog -> {
          showMicPermissionDialog.value = false
          if (event.goToSettings) context.openAppSettings()
        }
        is RoomWebRtc.Event.StartStream -> {
          val creatorId = event.element.createdBy ?: return
          // Background removal is passed to rendering for local and remote streams alike.
          val removeBackground = event.element.clipType == BoardElement.ClipType.BACKGROUND_REMOVAL
          // The own stream renders through the local surface, and others through their camera
          // stream.
          if (creatorId == userId) {
            streamController.setLocalSurfaceTexture(event.surfaceTexture, removeBackground)
          } else {
            streamController.setRemoteSurfaceTexture(
              event.surfaceTexture,
              MediaStream.VideoStream.CameraStream(creatorId).toWebRtcVideoStream(),
              removeBackground,
            )
          }
        }
        is RoomWebRtc.Event.StopStream -> {
          val creatorId = event.element.createdBy ?: return
          if (creatorId == userId) {
            streamController.releaseLocalSurface()
          } else {
            streamController.stopRemoteVideoRender(MediaStream.VideoStream.CameraStream(creatorId).toWebRtcVideoStream())
          }
        }
        is RoomWebRtc.Event.CycleClipType ->
          presentUpdateClipType(scope, enableBackgroundRemoval, selectedLens, event.element)
        is RoomWebRtc.Event.ReleaseStreamSurface -> {
          val creatorId = event.element.createdBy ?: return
          // The own screenshare has no surface released here, and other element types are ignored.
          when (event.element) {
            is BoardElement.Camera ->
              if (creatorId == userId) {
                streamController.releaseLocalSurface()
              } else {
                streamController.releaseRemoteSurface(MediaStream.VideoStream.CameraStream(creatorId).toWebRtcVideoStream())
              }
            is BoardElement.Screenshare ->
              if (creatorId != userId) {
                streamController.releaseRemoteSurface(MediaStream.VideoStream.ScreenVideoStream(creatorId).toWebRtcVideoStream())
              }
            else -> Unit
          }
        }
        is RoomWebRtc.Event.StartScreenshare -> {
          val creatorId = event.element.createdBy ?: return
          // The own flag and the creator are passed, so one helper serves both local and remote
          // screenshares.
          roomWebRtcPresenterStartScreenshare(creatorId == userId, event.surfaceTexture, creatorId)
        }
        is RoomWebRtc.Event.StopScreenshare -> {
          val creatorId = event.element.createdBy ?: return
          scope.launch { roomWebRtcPresenterStopScreenshare(creatorId == userId, event.element, creatorId) }
        }
        is RoomWebRtc.Event.SetLens -> {
          // Clearing with null removes the lenses and the camera effect; picking a lens also marks
          // the tutorial as seen.
          selectedLens.value = event.lens
          if (event.lens != null) {
            // The tutorial is shown until the first lens is picked.
            storedPrefs.snapTutorialShown.set(true)
            scope.launch { roomWebRtcPresenterSendLens(event, snapLensRepositoryState) }
          } else {
            snapLensRepositoryState.value?.removeLenses()
            streamController.clearCameraEffect()
          }
        }
      }
    }

    return RoomWebRtc.State(
      userId = userId,
      isConnected = isConnected.value,
      showCameraPermissionDialog = showCameraPermissionDialog.value,
      showMicPermissionDialog = showMicPermissionDialog.value,
      videoButtonState = videoButtonState,
      audioButtonState = audioButtonState,
      networkStates = networkStates.value,
      openCameraStreams = openCameraStreams.value,
      ownScreenshareElement = ownScreenshareElement,
      audioLevels = audioLevels.value,
      audioVolumes = audioVolumes.mapKeys { it.key.toCore() }.toImmutableMap(),
      selectedLens = selectedLens.value,
      showSnapTutorial = enableSnapLenses.value && isVideoOn.value && snapTutorialShown != true,
      snapLenses = snapLenses,
      send = ::send,
    )
  }

  /** Turns the local camera on or off and stores the choice on the own camera element. */
  internal fun presentToggleVideo(
    scope: CoroutineScope,
    ownCameraElement: State<BoardElement.Camera?>,
    isVideoOn: MutableState<Boolean>,
    shouldTurnVideoOn: Boolean,
  ) {
    // The controller's result becomes the flag, so a start that reports failure leaves video off;
    // turning off always gives false.
    isVideoOn.value = if (shouldTurnVideoOn) {
      streamController.startLocalVideoStream()
    } else {
      streamController.stopLocalVideoStream()
      false
    }
    analytics.roomCameraToggled(isVideoOn.value)
    // The element is updated only if the own camera is on the board; otherwise only the local
    // stream changes.
    ownCameraElement.value?.let { camera ->
      scope.launch { roomWebRtcPresenterToggleVideo(isVideoOn.value, camera) }
    }
  }

  /** Turns the microphone on or off and stores the choice on the own camera element. */
  internal fun presentToggleAudio(
    scope: CoroutineScope,
    ownCameraElement: State<BoardElement.Camera?>,
    isAudioOn: MutableState<Boolean>,
    shouldTurnAudioOn: Boolean,
  ) {
    // On only when asked for and the controller reports success; turning off gives false whatever
    // the controller returns.
    isAudioOn.value = streamController.setMicrophoneEnabled(shouldTurnAudioOn) && shouldTurnAudioOn
    analytics.roomMicrophoneToggled(isAudioOn.value)
    ownCameraElement.value?.let { camera ->
      scope.launch { roomWebRtcPresenterToggleAudio(isAudioOn.value, camera) }
    }
  }

  /**
   * Moves the camera to its next shape. Background removal is one of the shapes while it is
   * enabled, and drops any Snap lens, since the two don't combine.
   */
  internal fun presentUpdateClipType(
    scope: CoroutineScope,
    enableBackgroundRemoval: State<Boolean>,
    selectedLens: MutableState<Lens?>,
    element: BoardElement.Camera,
  ) {
    // Order: CIRCLE, HEART, HEXAGON, RECTANGLE, STAR, TRIANGLE, then BACKGROUND_REMOVAL when
    // enabled. With removal enabled, TRIANGLE (5) goes to BACKGROUND_REMOVAL and then wraps to
    // CIRCLE. A type missing from the list has index -1 and goes to CIRCLE.
    val shapes = CLIP_TYPES + if (enableBackgroundRemoval.value) listOf(BoardElement.ClipType.BACKGROUND_REMOVAL) else emptyList()
    val next = shapes[(shapes.indexOf(element.clipType) + 1) % shapes.size]
    if (next == BoardElement.ClipType.BACKGROUND_REMOVAL) {
      selectedLens.value = null
    }
    scope.launch { roomWebRtcPresenterUpdateClipType(next, element) }
  }

  /** Removes the backgrounds of the users whose cameras ask for it. */
  internal fun presentToggleBackgrounds(removeBackgrounds: PersistentMap<UserId, Boolean>) {
    streamController.toggleBackgrounds(removeBackgrounds)
  }

  /** Records the local user's own network state while connected. */
  internal fun presentUpdateOwnNetworkState(
    isConnected: MutableState<Boolean>,
    ownCameraElement: State<BoardElement.Camera?>,
    networkStates: MutableState<PersistentMap<UserId, NetworkState>>,
    scope: CoroutineScope,
    isVideoOn: MutableState<Boolean>,
    networkState: NetworkState,
  ) {
    // Reports that arrive while disconnected are dropped.
    if (isConnected.value) {
      networkStates.value = networkStates.value.put(userId, networkState)
    }
  }

  companion object {
    /**
     * A getter, so the tag is set again right before each log call.
     */
    internal val log: Timber.Tree get() = Timber.tag("RoomWebRtcPresenter")

    /** The camera shapes in the order a tap on the camera cycles through them. */
    private val CLIP_TYPES = listOf(
      BoardElement.ClipType.CIRCLE,
      BoardElement.ClipType.HEART,
      BoardElement.ClipType.HEXAGON,
      BoardElement.ClipType.RECTANGLE,
      BoardElement.ClipType.STAR,
      BoardElement.ClipType.TRIANGLE,
    )

    /**
     * Size in bp of a new screenshare, 16:9.
     */
    private val SCREENSHARE_SIZE = BpSize(640.bp, 360.bp)
  }
}

/**
 * The network state of every other member with a camera, as reported for their camera stream;
 * members without a report count as good. The local user's own state is kept.
 */
internal fun MutableState<Boolean>.updateNetworkStates(
  networkStates: MutableState<PersistentMap<UserId, NetworkState>>,
  elements: State<PersistentList<BoardElement>>,
  connectionStates: PersistentMap<fm.here.webrtc.data.MediaStream, NetworkState>,
  presenter: RoomWebRtcPresenter,
) {
  // Rebuilt from the camera elements on every call, so members whose cameras left the board drop
  // out.
  val others = elements.value
    .filterIsInstance<BoardElement.Camera>()
    .mapNotNull { it.createdBy }
    .filter { it != presenter.userId }
  val states = others.associateWith { userId ->
    connectionStates[fm.here.webrtc.data.VideoStream.CameraStream(userId)] ?: NetworkState.GOOD
  }
  // The own entry is carried over unchanged, and every other entry is replaced.
  val own = networkStates.value[presenter.userId]
  networkStates.value = (if (own != null) states + (presenter.userId to own) else states).toImmutableMap()
}

/** Puts the local user's camera on the board, with the camera and microphone as they are now. */
internal suspend fun spawnCamera(presenter: RoomWebRtcPresenter, isVideoOn: Boolean, isAudioOn: Boolean) {
  // A failure is only logged, and callers get no result.
  presenter.roomRepository.spawnCamera(presenter.arguments.roomId, isVideoOn, isAudioOn)
    .onFailure { RoomWebRtcPresenter.log.e(it, "Failed to spawn the camera") }
}

/**
 * Subscribes to the video of the other members' cameras that are on and in view, and unsubscribes
 * from the ones that left the view.
 */
internal fun updateVideoSubscriptions(
  presenter: RoomWebRtcPresenter,
  viewportBounds: MutableState<BpRect>,
  elements: State<PersistentList<BoardElement>>,
  openCameraStreams: MutableState<PersistentSet<UserId>>,
) {
  val viewport = viewportBounds.value
  val inView = elements.value
    .filterIsInstance<BoardElement.Camera>()
    .filter { it.isVideoOn && it.createdBy != null && it.createdBy != presenter.userId }
    .filter { camera ->
      val bounds = camera.bounds
      // Strict overlap, so a camera that only touches the viewport edge is out of view: a camera
      // with right 100 and a viewport with left 100 fails.
      bounds.left < viewport.right && bounds.right > viewport.left &&
        bounds.top < viewport.bottom && bounds.bottom > viewport.top
    }
    .mapNotNull(RoomWebRtcPresenterSubscribeStreams)
    .toSet()
  // Diffs against the open set, so one controller call both subscribes new streams and
  // unsubscribes stale ones.
  val subscribe = inView - openCameraStreams.value
  val unsubscribe = openCameraStreams.value - inView
  // Skips the controller call when the set is unchanged.
  if (subscribe.isEmpty() && unsubscribe.isEmpty()) return
  presenter.streamController.updateVideoStreams(
    subscribeStreams = subscribe.map { MediaStream.VideoStream.CameraStream(it).toWebRtcVideoStream() },
    unsubscribeStreams = unsubscribe.map { MediaStream.VideoStream.CameraStream(it).toWebRtcVideoStream() },
  )
  // Recorded only after the controller call.
  openCameraStreams.value = inView.toImmutableSet()
}

/**
 * Opens this app's details screen in system settings. NEW_TASK is added since the context need not
 * be an activity.
 */
private fun Context.openAppSettings() {
  startActivity(
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
  )
}
