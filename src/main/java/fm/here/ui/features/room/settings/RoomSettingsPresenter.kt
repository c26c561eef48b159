/*
 * Builds the room settings screen state from several observed sources (room members, the stream
 * controller's audio outputs, a feature flag and the board's camera elements), and turns UI events
 * into navigation or stream actions. Each composition returns a fresh State whose send lambda
 * dispatches events. Actions that change the call (switching camera, picking an audio output) pop
 * the screen afterwards. The WebRTC stats sheet opens only once the advanced module loads;
 * otherwise a toast is shown.
 */
package fm.here.ui.features.room.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.throttle
import fm.here.base.data.UserId
import fm.here.core.config.FeatureFlags
import fm.here.core.data.BoardId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.RoomMemberRepository
import fm.here.ui.R
import fm.here.ui.features.feedback.Feedback
import fm.here.ui.features.feedback.FeedbackSheet
import fm.here.ui.features.room.EditRoomSheet
import fm.here.ui.features.room.settings.RoomSettings.Event
import fm.here.ui.features.room.settings.RoomSettings.State
import fm.here.uicore.circuit.rememberAnsweringNavigator
import fm.here.uicore.dfm.DynamicFeatures
import fm.here.uicore.toast.Toaster
import fm.here.uicore.util.retainedFlowState
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.webrtc.StreamController
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

class RoomSettingsPresenter(
  private val boardElementRepository: BoardElementRepository,
  private val dynamicFeatures: DynamicFeatures,
  private val featureFlags: FeatureFlags,
  private val navigator: Navigator,
  private val roomId: BoardId,
  private val roomMemberRepository: RoomMemberRepository,
  private val streamController: StreamController,
  private val toaster: Toaster,
  private val userId: UserId,
) : Presenter<State> {

  @Composable
  override fun present(): State {
    // Falls back to false when the member list has no result yet or the current user is not in it.
    val isOwnerOrHost by rememberStateFlowAsState {
      roomMemberRepository.observe(roomId)
        .mapState { it.result ?: emptyImmutableList() }
        .mapState { members -> members.firstOrNull { it.id == userId }?.isOwnerOrHost ?: false }
    }

    // Converted to an immutable list so the State stays stable across recompositions.
    val availableAudioDevices by rememberStateFlowAsState {
      streamController.availableAudioOutDevices.mapState { it.toImmutableList() }
    }
    val currentAudioDevice by streamController.currentAudioOutputDevice.collectAsState()

    val showWebRtcStats by featureFlags.showWebRtcStats.collectAsState()

    // Starts as false. Board updates are throttled at 100 ms. mapNotNull drops emissions with no
    // result, or with no camera created by this user, so the last known value is kept rather than
    // reset.
    val isCameraOn by retainedFlowState(false) {
      boardElementRepository.observe(roomId)
        .throttle(100.milliseconds)
        .mapNotNull { it.result }
        .mapNotNull { it.filterIsInstance<BoardElement.Camera>().firstOrNull { camera -> camera.createdBy == userId } }
        .map { it.isVideoOn }
    }

    // The result callback is empty, so whatever the feedback sheet returns is ignored.
    val feedbackNavigator = rememberAnsweringNavigator<Feedback.Result>(navigator) {}

    val scope = rememberCoroutineScope()

    val eventSink: (Event) -> Unit = { event ->
      when (event) {
        is Event.GoBack -> navigator.pop()

        is Event.OnSwitchCameraClick -> scope.launch {
          streamController.switchCamera()
          // Dismiss settings after switching camera
          navigator.pop()
        }

        is Event.OnAudioDeviceSelected -> {
          // Runs synchronously with no coroutine, so the pop happens right after the device is
          // set.
          streamController.setAudioOutputDevice(event.deviceType)
          // Dismiss settings after selecting an audio output device
          navigator.pop()
        }

        is Event.OnWebRtcStatsClick -> scope.launch {
          // The stats sheet type comes from the loaded module (it), so navigation can only happen
          // inside onSuccess.
          dynamicFeatures.getAdvanced()
            .onSuccess { navigator.goTo(it.WebRtcStatsSheet()) }
            .onFailure { toaster.show(R.string.failed_to_get_advanced_module) }
        }

        is Event.OnEditRoomClick -> navigator.goTo(EditRoomSheet())

        is Event.OnFeedbackClick -> {
          // Tags the feedback with this room as its source.
          feedbackNavigator.goTo(FeedbackSheet(FeedbackSheet.FeedbackSource.Room(roomId)))
        }
      }
    }

    return State(
      audioDeviceTypes = availableAudioDevices,
      selectedAudioDeviceType = currentAudioDevice,
      isCameraOn = isCameraOn,
      showWebRtcStats = showWebRtcStats,
      isOwnerOrHost = isOwnerOrHost,
      send = eventSink,
    )
  }
}
