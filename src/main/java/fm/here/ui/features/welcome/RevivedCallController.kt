/*
 * Runs one call in a room and publishes its progress as a StateFlow of State. join prepares the
 * room settings, claims the call's tile on the server, creates a CallSession, and then launches
 * child coroutines for the tile heartbeat, the connect timeout, remote video, system-stopped
 * shares and audio outputs before it collects the session's connection state. Every asynchronous
 * step captures the generation counter and drops its work once join or end has moved it on. Server
 * cleanup, meaning leaving and removing the share tile, is launched on cleanupScope so it is not
 * cancelled along with the call's own jobs.
 */
package fm.here.ui.features.welcome

import android.content.Intent
import fm.here.api.features.room.service.LocalCallService
import fm.here.api.features.room.service.LocalCallSettings
import fm.here.api.features.room.service.LocalRoomsHttpException
import fm.here.webrtc.CallSession
import fm.here.webrtc.CallSessionFactory
import fm.here.webrtc.CallSessionRequest
import fm.here.webrtc.WebRtcClient
import fm.here.webrtc.config.Config
import fm.here.webrtc.data.VideoServer
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.rtc.media.ScreenshareManager
import fm.here.webrtc.rtc.media.audio.AudioDeviceType
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The caller supplies scope for the call's work and a separate cleanupScope for the requests that
 * must still reach the server after end.
 */
class RevivedCallController(
    internal val roomId: String,
    internal val calls: LocalCallService,
    private val sessions: CallSessionFactory,
    private val scope: CoroutineScope,
    private val cleanupScope: CoroutineScope,
    // The share's tile tells of audio only when the share carries it.
    private val screenAudio: Boolean = ScreenshareManager.isScreenshareAudioSupported(),
) {
    /**
     * Idle is the state both before join and after end, and join only starts a call from Idle.
     */
    enum class Status { Idle, Connecting, Connected, Reconnecting }

    /**
     * Setup comes from a failed prepare. Connection comes from timeouts, session errors and
     * unexpected exceptions. JoinTile comes from a failed first claim or from a publish rejected
     * with 401, 403, 404 or 409. Tile comes from any other publish failure.
     */
    enum class Problem {
        Setup,
        Connection,
        JoinTile,
        Tile,
        Camera,
        AudioOutput,
        Screenshare,
    }

    /**
     * relay stays true until the room settings report hasRelay. end replaces the whole State and
     * keeps only the problem.
     */
    data class State(
        val status: Status = Status.Idle,
        val microphoneOn: Boolean = false,
        val cameraOn: Boolean = false,
        val screenshareOn: Boolean = false,
        val relay: Boolean = true,
        val problem: Problem? = null,
        val remoteVideo: List<VideoStream> = emptyList(),
        val remoteScreens: List<VideoStream> = emptyList(),
        val audioOutputs: List<AudioDeviceType> = emptyList(),
        val selectedAudioOutput: AudioDeviceType? = null,
    )

    internal val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * It is set only after a session was created for the current generation, and end clears it.
     */
    var session: CallSession? = null
        private set
    private var job: Job? = null
    private var publishJob: Job? = null
    private var graceJob: Job? = null
    /**
     * A fresh random id for each join, used as the token for the tile, share and leave requests.
     */
    private var callId: String? = null
    private var shareJob: Job? = null
    /**
     * Incremented by join and by end. Each coroutine compares its captured copy with it to know
     * whether it still belongs to the live call.
     */
    private var generation = 0
    /**
     * Tells end that the server may hold a tile for callId, so a leave request is needed.
     */
    private var tileRequested = false
    /**
     * Bumped on each accepted publish request. A running publish loop repeats until its copy
     * matches, which folds bursts of changes into one more request.
     */
    private var publishRevision = 0
    private var camerasOn = 0
    internal var remoteCameras: List<VideoStream.CameraStream> = emptyList()
    /**
     * Tokens of users whose cameras are off. Their streams sort after the others.
     */
    private var cameraOff = emptySet<String>()

    fun join(microphone: Boolean) {
        if (state.value.status != Status.Idle) return
        val version = ++generation
        val id = UUID.randomUUID().toString()
        callId = id
        // The state is replaced rather than copied, so a problem left from an earlier call is
        // dropped here.
        mutableState.value = State(status = Status.Connecting, microphoneOn = microphone)
        job = scope.launch {
            try {
                // A failed prepare leaves the state Idle with Setup. No session or tile exists
                // yet, so no leave is sent.
                calls.prepare(roomId).onFailure {
                    if (isCurrent(version)) {
                        mutableState.value = State(problem = Problem.Setup)
                    }
                    return@launch
                }.getOrThrow().also { settings ->
                    if (!isCurrent(version)) return@launch
                    // This is set before the claim request, so an end during or after that request
                    // still sends leave.
                    tileRequested = true
                    // The tile is claimed with microphone and camera off. Real values are
                    // published only once the session reports Connected.
                    val claimed = calls.publishMedia(roomId, id, false, false)
                    if (!isCurrent(version)) return@launch
                    if (claimed.isFailure) {
                        end(Problem.JoinTile)
                        return@launch
                    }
                    val next = sessions.create(
                        CallSessionRequest(
                            roomId,
                            settings.userId,
                            VideoServer(settings.server),
                            settings.nativeIceServers(),
                            {
                                // Refresh the relay servers for the session, falling back to the ones it started with
                                if (isCurrent(version)) {
                                    // When the relay servers are refreshed, a failed prepare falls
                                    // back to the first settings through getOrDefault. After end,
                                    // the first settings are reused without a request.
                                    calls.prepare(roomId).getOrDefault(settings).nativeIceServers()
                                } else {
                                    settings.nativeIceServers()
                                }
                            },
                        ),
                    )
                    // end ran while the session was being created and could not close it, so it is
                    // closed here.
                    if (!isCurrent(version)) {
                        next.close()
                        return@launch
                    }
                    session = next
                    // The microphone counts as on only if it was asked for and the session managed
                    // to enable it.
                    mutableState.value =
                        state.value.copy(
                            microphoneOn = microphone && next.setMicrophoneEnabled(true),
                            relay = settings.hasRelay,
                        )
                    // Keep the call's tile alive while the call runs
                    launch {
                        // The tile is renewed every 20 s. The renewing publish also goes out while
                        // Connecting or Reconnecting, and it is skipped if a publish is already
                        // running.
                        while (isCurrent(version)) {
                            delay(CALL_HEARTBEAT_MS)
                            publish(renewing = true)
                        }
                    }
                    // Give up when the call never gets connected
                    launch {
                        delay(CONNECT_TIMEOUT_MS)
                        // After 60 s the call is ended only if it never left Connecting. A call
                        // that is Reconnecting is handled by its own grace timer.
                        if (isCurrent(version) && state.value.status == Status.Connecting) {
                            end(Problem.Connection)
                        }
                    }
                    launch {
                        next.remoteVideoStreams.collect { videos ->
                            if (isCurrent(version)) {
                                remoteCameras = videos.filterIsInstance<VideoStream.CameraStream>()
                                mutableState.value =
                                    state.value.copy(
                                        remoteScreens =
                                            videos.filterIsInstance<
                                                    VideoStream.ScreenVideoStream
                                                >(),
                                    )
                                // Camera streams are kept unsorted in remoteCameras, and
                                // showCameras picks the visible ones from them.
                                showCameras(next)
                            }
                        }
                    }
                    // A share stopped from the system ends the share here and on the server.
                    launch { ScreenshareStoppedWatcher(next, this@RevivedCallController, version).watch() }
                    // Applies the camera count that roomCameras stored before this session
                    // existed.
                    next.setCamerasOn(camerasOn)
                    launch {
                        // An AudioOutput problem is raised when outputs exist but none is
                        // selected. It is cleared once that no longer holds, and any other problem
                        // is left in place. For example, with outputs [speaker] and selected null
                        // the problem becomes AudioOutput, and a later selection of speaker clears
                        // it.
                        combine(next.availableAudioOutputs, next.selectedAudioOutput, ::Pair).collect { (available, selected) ->
                            if (isCurrent(version)) {
                                mutableState.value =
                                    state.value.copy(
                                        audioOutputs = available.toList(),
                                        selectedAudioOutput = selected,
                                        problem =
                                            if (selected == null && available.isNotEmpty()) {
                                                Problem.AudioOutput
                                            } else if (
                                                state.value.problem == Problem.AudioOutput
                                            ) {
                                                null
                                            } else {
                                                state.value.problem
                                            },
                                    )
                            }
                        }
                    }
                    // This collect suspends for as long as the session lives, which is why the
                    // other collectors were launched first as children.
                    next.state.collect { st ->
                        if (!isCurrent(version)) return@collect
                        when (st) {
                            is WebRtcClient.WebRtcState.Connected -> {
                                // A connection cancels any grace timer started by Reconnecting or
                                // by roomLive.
                                graceJob?.cancel()
                                graceJob = null
                                mutableState.value =
                                    state.value.copy(status = Status.Connected, problem = null)
                                // Now that the call is connected, the tile gets the real
                                // microphone and camera flags.
                                publish()
                            }
                            WebRtcClient.WebRtcState.Reconnecting -> {
                                mutableState.value = state.value.copy(status = Status.Reconnecting)
                                graceJob?.cancel()
                                // Each Reconnecting replaces any running grace timer, including
                                // the 20 s one from roomLive, with a fresh 60 s one.
                                graceJob =
                                    scope.launch {
                                        delay(RECONNECT_TIMEOUT_MS)
                                        if (isCurrent(version)) end(Problem.Connection)
                                    }
                            }
                            is WebRtcClient.WebRtcState.Error -> end(Problem.Connection)
                            else -> Unit
                        }
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation, for example from end cancelling job, is rethrown so that it is not
                // reported as a Connection problem.
                throw error
            } catch (_: Exception) {
                if (isCurrent(version)) end(Problem.Connection)
            }
        }
    }

    private fun isCurrent(version: Int) = generation == version

    // For the call helpers outside this class: whether their join is still the current one.
    internal fun joinCurrent(version: Int) = isCurrent(version)

    /**
     * The values are stored for a later session and are applied at once when a session exists.
     */
    fun roomCameras(camerasOn: Int, cameraOff: Set<String>) {
        this.camerasOn = camerasOn
        this.cameraOff = cameraOff
        session?.run {
            setCamerasOn(camerasOn)
            showCameras(this)
        }
    }

    internal fun showCameras(active: CallSession) {
        // false sorts before true, so cameras that are on come first, then the rest in token
        // order. With tokens a (off), c and b the order is b, c, a, and only the first six are
        // kept.
        val visible =
            remoteCameras
                .sortedWith(compareBy({ it.userId.token in cameraOff }, { it.userId.token }))
                .take(MAX_REMOTE_VIDEO)
        mutableState.value = state.value.copy(remoteVideo = visible)
        // The session is told to receive video only from the streams shown.
        active.receiveVideoFrom(visible.toSet())
    }

    fun setMicrophone(enabled: Boolean) {
        val active = session ?: return
        // A disable that succeeds is reported as off. A failed enable is also reported as off.
        val on = active.setMicrophoneEnabled(enabled) && enabled
        mutableState.value = state.value.copy(microphoneOn = on)
        publish()
    }

    fun setCamera(enabled: Boolean): Boolean {
        val active = session ?: return false
        // A failure forces cameraOn to false. A success clears whatever problem was set, not only
        // Camera.
        if (!active.setCameraEnabled(enabled)) {
            mutableState.value = state.value.copy(cameraOn = false, problem = Problem.Camera)
            publish()
            return false
        }
        mutableState.value = state.value.copy(cameraOn = enabled, problem = null)
        publish()
        return true
    }

    fun selectAudioOutput(device: AudioDeviceType) {
        val active = session ?: return
        // A device counts as chosen only if it is among the listed outputs and the session accepts
        // it. Otherwise the problem becomes AudioOutput.
        val chosen = device in state.value.audioOutputs && active.selectAudioOutput(device)
        mutableState.value =
            state.value.copy(
                problem =
                    if (chosen) {
                        state.value.problem.takeIf { it != Problem.AudioOutput }
                    } else {
                        Problem.AudioOutput
                    },
            )
    }

    fun switchCamera() {
        val active = session ?: return
        scope.launch { active.switchCamera() }
    }

    fun startScreenshare(permission: Intent) {
        val active = session ?: return
        val token = callId ?: return
        // Only a connected call that is not already sharing can start a share.
        if (state.value.status == Status.Connected && !state.value.screenshareOn) {
            val started = active.startScreenshare(permission)
            if (!started) {
                mutableState.value = state.value.copy(problem = Problem.Screenshare)
                return
            }
            mutableState.value =
                state.value.copy(
                    screenshareOn = true,
                    problem = state.value.problem.takeIf { it != Problem.Screenshare },
                )
            // A result that arrives after end or a new join, or after the share was stopped, is
            // ignored.
            val pendingGeneration = generation
            shareJob = scope.launch {
                val result = calls.shareScreen(roomId, token, screenAudio)
                if (pendingGeneration == generation && state.value.screenshareOn) {
                    // If the server refuses the share, the local share stops and Screenshare is
                    // reported.
                    result.onFailure { stopScreenshare(Problem.Screenshare) }
                }
            }
        }
    }

    fun stopScreenshare(problem: Problem? = null) {
        val active = session ?: return
        // Stopping twice, for example from the system and then from the user, reaches the session
        // and the server only once.
        if (!state.value.screenshareOn) return
        active.stopScreenshare()
        removeScreenshareTile()
        mutableState.value =
            state.value.copy(screenshareOn = false, problem = problem ?: state.value.problem)
    }

    private fun removeScreenshareTile() {
        val token = callId ?: return
        val pending = shareJob
        shareJob = null
        cleanupScope.launch {
            // The pending share request is cancelled and awaited first, so the stop request is
            // sent after it rather than racing it.
            pending?.cancelAndJoin()
            calls.stopScreenshare(roomId, token)
        }
    }

    /**
     * There are three cases. live cancels the grace timer and republishes. A reconnecting room
     * keeps the call for a grace period. Anything else ends the call.
     */
    fun roomLive(live: Boolean = true, reconnecting: Boolean = false) {
        if (live) {
            graceJob?.cancel()
            graceJob = null
            if (session != null && state.value.status == Status.Connected) publish()
        } else if (reconnecting && session != null) {
            // A grace timer that is already running is not restarted, so repeated reconnecting
            // signals do not extend the 20 s.
            if (graceJob?.isActive != true) {
                log.i("Room connection lost; keeping the call while it reconnects")
                val version = generation
                graceJob =
                    scope.launch {
                        delay(ROOM_RECONNECT_GRACE_MS)
                        if (version == generation) end(Problem.Connection)
                    }
            }
        } else {
            if (session != null) {
                log.i("Room subscription ended")
            }
            // end also runs when there is no session, which resets the state to Idle.
            end()
        }
    }

    internal fun publish(renewing: Boolean = false) {
        if (session == null) return
        // A normal publish is sent only while Connected. A renewal is also sent in the other
        // states.
        if (!renewing && state.value.status != Status.Connected) return
        // A renewal is dropped while a publish runs, because that request already refreshes the
        // tile.
        if (renewing && publishJob?.isActive == true) return
        publishRevision++
        // A running publish picks up the new revision when it finishes
        if (publishJob?.isActive == true) return
        val version = generation
        val id = callId ?: return
        tileRequested = true
        publishJob =
            scope.launch {
                var revision = publishRevision
                while (true) {
                    val current = state.value
                    // When not connected, microphone and camera are sent as off whatever the local
                    // flags say.
                    val connected = current.status == Status.Connected
                    val result =
                        calls.publishMedia(
                            roomId,
                            id,
                            connected && current.microphoneOn,
                            connected && current.cameraOn,
                        )
                    // The call ended or was rejoined during the request, so the result is
                    // discarded.
                    if (version != generation) break
                    val http = result.exceptionOrNull() as? LocalRoomsHttpException
                    // These statuses end the call with JoinTile. Any other failure only sets Tile,
                    // which the next successful publish clears.
                    if (http?.statusCode in listOf(401, 403, 404, 409)) {
                        end(Problem.JoinTile)
                        break
                    }
                    mutableState.value =
                        state.value.copy(
                            problem = if (result.isSuccess) {
                                state.value.problem.takeIf { it != Problem.Tile }
                            } else {
                                Problem.Tile
                            },
                        )
                    if (revision == publishRevision) break
                    revision = publishRevision
                }
            }
    }

    fun end(problem: Problem? = null) {
        if (session != null) {
            log.i("Call ended: ${problem ?: "requested"}")
        }
        // The generation is bumped first so that every captured version goes stale before the jobs
        // are cancelled.
        generation++
        job?.cancel()
        publishJob?.cancel()
        graceJob?.cancel()
        job = null
        publishJob = null
        graceJob = null
        // This runs before callId is cleared and the state is reset, because removeScreenshareTile
        // needs the token and the check needs screenshareOn.
        if (state.value.screenshareOn) removeScreenshareTile()
        session?.close()
        session = null
        remoteCameras = emptyList()
        val token = callId
        callId = null
        // leave is sent only if a tile was requested for this token, and only once.
        if (tileRequested && token != null) {
            tileRequested = false
            cleanupScope.launch { calls.leave(roomId, token) }
        }
        mutableState.value = State(problem = problem)
    }

    /**
     * A server gets credentials only when both the username and the credential are present.
     * Otherwise it has none.
     */
    internal fun LocalCallSettings.nativeIceServers(): List<Config.IceServer> = iceServers.map { server ->
        val username = server.username
        val credential = server.credential
        Config.IceServer(
            server.url,
            if (username != null && credential != null) {
                Config.IceServer.Credential(username, credential)
            } else {
                null
            },
        )
    }

    internal companion object {
        private val log: Timber.Tree
            get() = Timber.tag("RevivedCall")

        /**
         * Gives code outside an instance access to joinCurrent.
         */
        fun isJoinCurrent(controller: RevivedCallController, version: Int) = controller.joinCurrent(version)

        /**
         * Reconnect and connect timeouts are 60 s each. The room grace period and the tile
         * heartbeat are 20 s each.
         */
        const val RECONNECT_TIMEOUT_MS = 60_000L
        const val ROOM_RECONNECT_GRACE_MS = 20_000L
        const val CALL_HEARTBEAT_MS = 20_000L
        const val CONNECT_TIMEOUT_MS = 60_000L
        const val MAX_REMOTE_SCREENS = 2
        const val MAX_REMOTE_VIDEO = 6
    }
}
