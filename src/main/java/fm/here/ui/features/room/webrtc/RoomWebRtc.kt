/*
 * Holds the Circuit UI contract for a room's WebRTC media: an immutable State snapshot that the UI
 * reads, and the Event values it reports back through that state's send callback. The presenter
 * owns State and replaces the whole snapshot when anything changes. Events cover camera and mic
 * toggles, per-stream volume, screensharing, the viewport and permission dialogs. They also cover
 * starting, stopping and releasing per-element streams tied to a SurfaceTexture, and Snap lens
 * selection.
 */
package fm.here.ui.features.room.webrtc

import android.graphics.SurfaceTexture

import androidx.compose.runtime.Stable

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.base.data.UserId
import fm.here.core.data.BpRect
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.MediaStream
import fm.here.core.features.room.data.NetworkState
import fm.here.media.snap.data.Lens
import fm.here.ui.features.room.overlay.AudioButtonState
import fm.here.ui.features.room.overlay.VideoButtonState

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

object RoomWebRtc {
  /**
   * State used to manage the WebRTC media streams
   */
  @Stable
  data class State(
    val userId: UserId,
    val isConnected: Boolean,
    val showCameraPermissionDialog: Boolean,
    val showMicPermissionDialog: Boolean,
    val videoButtonState: VideoButtonState,
    val audioButtonState: AudioButtonState,
    val networkStates: PersistentMap<UserId, NetworkState>,
    val openCameraStreams: PersistentSet<UserId>,
    val ownScreenshareElement: BoardElement.Screenshare?,
    val audioLevels: PersistentMap<UserId, Float>,
    val audioVolumes: PersistentMap<MediaStream.AudioStream, Float>,
    val selectedLens: Lens?,
    val showSnapTutorial: Boolean,
    val snapLenses: PersistentList<Lens>,
    val send: (Event) -> Unit,
  ) : CircuitUiState {
    companion object {
      /**
       * Default snapshot with disabled buttons, empty collections and no lens or own screenshare;
       * its trailing empty lambda is the send callback, so events sent to EMPTY are dropped.
       */
      val EMPTY = State(
        userId = UserId.EMPTY,
        isConnected = false,
        showCameraPermissionDialog = false,
        showMicPermissionDialog = false,
        videoButtonState = VideoButtonState.Disabled,
        audioButtonState = AudioButtonState.Disabled,
        networkStates = emptyImmutableMap(),
        openCameraStreams = emptyImmutableSet(),
        ownScreenshareElement = null,
        audioLevels = emptyImmutableMap(),
        audioVolumes = emptyImmutableMap(),
        selectedLens = null,
        showSnapTutorial = false,
        snapLenses = emptyImmutableList(),
      ) {}
    }
  }

  /**
   * Sealed so a handler can match every event exhaustively; SetLens accepts null, matching the
   * nullable selectedLens in State.
   */
  sealed interface Event : CircuitUiEvent {
    data class ToggleVideo(val value: Boolean) : Event
    data class ToggleAudio(val value: Boolean) : Event

    /**
     * Keyed by AudioStream, the same key type as State.audioVolumes.
     */
    data class SetAudioVolume(val audioStream: MediaStream.AudioStream, val volume: Float) : Event
    data object ToggleScreenshare : Event
    data class ViewportUpdated(val bounds: BpRect) : Event

    data class OnDismissCameraPermissionDialog(val goToSettings: Boolean) : Event
    data class OnDismissMicPermissionDialog(val goToSettings: Boolean) : Event

    /**
     * Start events carry the SurfaceTexture that the element's frames are drawn into, so they can
     * be sent only once a texture exists for that element.
     */
    data class StartStream(val element: BoardElement.Camera, val surfaceTexture: SurfaceTexture) : Event
    data class StopStream(val element: BoardElement.Camera) : Event
    data class CycleClipType(val element: BoardElement.Camera) : Event

    /**
     * Takes any BoardElement rather than only Camera.
     */
    data class ReleaseStreamSurface(val element: BoardElement) : Event

    data class StartScreenshare(val element: BoardElement.Screenshare, val surfaceTexture: SurfaceTexture) : Event
    data class StopScreenshare(val element: BoardElement.Screenshare) : Event

    // Snap lenses
    data class SetLens(val lens: Lens?) : Event
  }
}
