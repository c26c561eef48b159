/*
 * Mirrors the room's WebRTC presenter state into Compose-observable fields for the canvas, and
 * turns canvas actions into RoomWebRtc events. update() copies a fresh RoomWebRtc.State in on each
 * composition, including the send callback, so every action method forwards through whichever
 * callback arrived last. Query methods fill in defaults for users or streams missing from the
 * maps. They also decide per camera element whether it belongs to the local user, whose button
 * states win, or to a remote user, whose element flags or open streams apply.
 */
package fm.here.ui.features.room.canvas.state

import android.graphics.SurfaceTexture
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.MediaStream
import fm.here.core.features.room.data.NetworkState
import fm.here.media.snap.data.Lens
import fm.here.ui.features.room.overlay.AudioButtonState
import fm.here.ui.features.room.overlay.VideoButtonState
import fm.here.ui.features.room.webrtc.RoomWebRtc
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

/**
 * userId is compared with each camera element's createdBy to tell the local user's own camera from
 * remote ones.
 */
class RoomWebRtcState(private val userId: UserId) {

    var showCameraPermissionDialog by mutableStateOf(false)
        private set

    var showMicPermissionDialog by mutableStateOf(false)
        private set

    var videoButtonState by mutableStateOf<VideoButtonState>(VideoButtonState.Disabled)
        private set

    var audioButtonState by mutableStateOf<AudioButtonState>(AudioButtonState.Disabled)
        private set

    private var networkStates by mutableStateOf<PersistentMap<UserId, NetworkState>>(emptyImmutableMap())

    private var openCameraStreams by mutableStateOf<PersistentSet<UserId>>(emptyImmutableSet())

    private var ownScreenshareElement by mutableStateOf<BoardElement.Screenshare?>(null)

    /**
     * Filled by putAll in update, so entries are only added or overwritten, never removed; a user
     * missing from a later state keeps their last level.
     */
    private val audioLevels = mutableStateMapOf<UserId, Float>()

    /**
     * Merged the same way as audioLevels, so a volume stays readable after its stream leaves the
     * presenter state.
     */
    private val audioStreamVolumes = mutableStateMapOf<MediaStream.AudioStream, Float>()

    var isConnected by mutableStateOf(false)
        private set

    /**
     * Starts as a no-op, so any event sent before the first update is silently dropped.
     */
    private var send: (RoomWebRtc.Event) -> Unit by mutableStateOf<(RoomWebRtc.Event) -> Unit>({ _ -> })

    var snapLenses by mutableStateOf<PersistentList<Lens>>(emptyImmutableList())
        private set

    var selectedLens by mutableStateOf<Lens?>(null)
        private set

    var showSnapTutorial by mutableStateOf(false)
        private set

    /**
     * Inside this member, send names the function-typed property rather than this method, so the
     * call reaches the callback instead of recursing.
     */
    fun send(event: RoomWebRtc.Event) {
        send.invoke(event)
    }

    /**
     * Scalar fields and sets are replaced outright, while the two maps are merged, which makes the
     * maps grow across updates.
     */
    fun update(state: RoomWebRtc.State) {
        isConnected = state.isConnected
        showCameraPermissionDialog = state.showCameraPermissionDialog
        showMicPermissionDialog = state.showMicPermissionDialog
        videoButtonState = state.videoButtonState
        audioButtonState = state.audioButtonState
        networkStates = state.networkStates
        openCameraStreams = state.openCameraStreams
        ownScreenshareElement = state.ownScreenshareElement
        audioLevels.putAll(state.audioLevels)
        audioStreamVolumes.putAll(state.audioVolumes)
        snapLenses = state.snapLenses
        selectedLens = state.selectedLens
        showSnapTutorial = state.showSnapTutorial
        send = state.send
    }

    /**
     * Users with no reported network state count as GOOD, so the UI shows no warning for them.
     */
    fun networkStateFor(userId: UserId): NetworkState = networkStates[userId] ?: NetworkState.GOOD

    /**
     * Users with no reported level read as silent, 0.0f.
     */
    fun audioLevelFor(userId: UserId): Float = audioLevels[userId] ?: 0.0f

    /**
     * Unlike the other lookups, an unknown stream yields null rather than a default volume.
     */
    fun audioVolumeFor(audioStream: MediaStream.AudioStream): Float? = audioStreamVolumes[audioStream]

    fun setAudioVolume(
        audioStream: MediaStream.AudioStream,
        volume: Float,
    ) {
        send(RoomWebRtc.Event.SetAudioVolume(audioStream, volume))
    }

    /**
     * True while the last applied state carried an own screenshare element.
     */
    fun isScreensharing() = ownScreenshareElement != null

    fun startStreaming(
        element: BoardElement.Camera,
        texture: SurfaceTexture,
    ) {
        send(RoomWebRtc.Event.StartStream(element, texture))
    }

    fun stopStreaming(element: BoardElement.Camera) {
        send(RoomWebRtc.Event.StopStream(element))
    }

    fun startScreenshare(
        element: BoardElement.Screenshare,
        texture: SurfaceTexture,
    ) {
        send(RoomWebRtc.Event.StartScreenshare(element, texture))
    }

    fun selectLens(lens: Lens?) {
        send(RoomWebRtc.Event.SetLens(lens))
    }

    /**
     * Does nothing when no screenshare is active, because the event needs the element to stop.
     */
    fun stopScreenshare() {
        ownScreenshareElement?.let {
            send(RoomWebRtc.Event.StopScreenshare(it))
        }
    }

    fun releaseSurface(element: BoardElement) {
        send(RoomWebRtc.Event.ReleaseStreamSurface(element))
    }

    /**
     * For the local user the video button decides, so an own camera with state On reports video on
     * whatever the element's flag says; remote cameras use the element's isVideoOn.
     */
    fun isVideoOn(element: BoardElement.Camera): Boolean {
        return if (element.createdBy == userId) {
            videoButtonState is VideoButtonState.On
        } else {
            element.isVideoOn
        }
    }

    /**
     * A remote camera counts as received only while its creator's id is in openCameraStreams,
     * which can differ from its isVideoOn flag.
     */
    fun isReceivingVideo(element: BoardElement.Camera): Boolean {
        return if (element.createdBy == userId) {
            videoButtonState is VideoButtonState.On
        } else {
            element.createdBy in openCameraStreams
        }
    }

    /**
     * Same local-versus-remote split as isVideoOn, using the audio button for the local user.
     */
    fun isAudioOn(element: BoardElement.Camera): Boolean {
        return if (element.createdBy == userId) {
            audioButtonState is AudioButtonState.On
        } else {
            element.isAudioOn
        }
    }
}
