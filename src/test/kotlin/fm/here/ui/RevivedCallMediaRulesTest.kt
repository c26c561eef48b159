package fm.here.ui

import android.content.Context
import android.content.Intent
import android.view.View
import fm.here.api.features.room.service.LocalCallService
import fm.here.api.features.room.service.LocalCallSettings
import fm.here.ui.features.welcome.RevivedCallController
import fm.here.webrtc.CallSession
import fm.here.webrtc.CallSessionFactory
import fm.here.webrtc.CallSessionRequest
import fm.here.webrtc.WebRtcClient
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.janus.data.SessionId
import fm.here.webrtc.rtc.media.audio.AudioDeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The call (J32): what its tile on the server shows, and the media and outputs the session refuses. */
@RunWith(RobolectricTestRunner::class)
class RevivedCallMediaRulesTest {
    /** The server's side: the media flags each publish of the tile carried. */
    private class Calls : LocalCallService {
        val published = mutableListOf<Pair<Boolean, Boolean>>()
        override suspend fun prepare(roomId: String) = Result.success(LocalCallSettings("wss://janus.example/janus", emptyList(), "me"))
        override suspend fun publishMedia(roomId: String, callId: String, audio: Boolean, video: Boolean) =
            Result.success(Unit).also { published += audio to video }
        override suspend fun shareScreen(roomId: String, callId: String, audio: Boolean) = Result.success(Unit)
        override suspend fun stopScreenshare(roomId: String, callId: String) = Result.success(Unit)
        override suspend fun leave(roomId: String, callId: String) = Result.success(Unit)
    }

    /** A call whose connection, camera and audio outputs the test decides. */
    private class Session : CallSession {
        var camera = true
        var outputAccepted = true
        override val state = MutableStateFlow<WebRtcClient.WebRtcState>(WebRtcClient.WebRtcState.Idle)
        override val remoteAudioStreams = emptyFlow<Set<AudioStream>>()
        override val selectedAudioOutput = MutableStateFlow<AudioDeviceType?>(AudioDeviceType.BUILTIN_SPEAKER)
        override val availableAudioOutputs =
            MutableStateFlow<Collection<AudioDeviceType>>(listOf(AudioDeviceType.BUILTIN_EARPIECE, AudioDeviceType.BUILTIN_SPEAKER))
        override val remoteVideoStreams = emptyFlow<Set<VideoStream>>()
        override val screenshareStoppedExternally = emptyFlow<Unit>()
        override fun createVideoView(context: Context, stream: VideoStream?) = View(context)
        override fun setMicrophoneEnabled(enabled: Boolean) = true
        override suspend fun switchCamera() {}
        override fun setCameraEnabled(enabled: Boolean) = camera
        override fun startScreenshare(permission: Intent) = true
        override fun selectAudioOutput(device: AudioDeviceType) = outputAccepted
        override fun close() {}
    }

    private val calls = Calls()
    private val session = Session()
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val controller = RevivedCallController(
        "room",
        calls,
        object : CallSessionFactory { override fun create(request: CallSessionRequest) = session },
        scope,
        scope,
    )

    @After
    fun end() = scope.cancel()

    @Test
    fun theTileIsClaimedWithMediaOffAndShowsTheMicrophoneOnceConnected() {
        controller.join(microphone = true)
        assertEquals(RevivedCallController.Status.Connecting, controller.state.value.status)
        assertEquals(listOf(false to false), calls.published)
        session.state.value = WebRtcClient.WebRtcState.Connected(SessionId(1uL))
        assertEquals(listOf(false to false, true to false), calls.published)
        controller.setMicrophone(false)
        assertEquals(false to false, calls.published.last())
    }

    @Test
    fun aCameraThatDoesNotStartShowsOffWithTheCameraProblem() {
        controller.join(microphone = true)
        session.state.value = WebRtcClient.WebRtcState.Connected(SessionId(1uL))
        session.camera = false
        assertEquals(false, controller.setCamera(true))
        assertEquals(false, controller.state.value.cameraOn)
        assertEquals(RevivedCallController.Problem.Camera, controller.state.value.problem)
        assertEquals(true to false, calls.published.last())
        // A camera that starts clears the problem and shows on the tile.
        session.camera = true
        assertEquals(true, controller.setCamera(true))
        assertEquals(null, controller.state.value.problem)
        assertEquals(true to true, calls.published.last())
    }

    @Test
    fun anAudioOutputIsTakenOnlyFromTheOfferedOnesAndWhenTheSessionAcceptsIt() {
        controller.join(microphone = true)
        session.state.value = WebRtcClient.WebRtcState.Connected(SessionId(1uL))
        controller.selectAudioOutput(AudioDeviceType.BLUETOOTH_SCO)
        assertEquals(RevivedCallController.Problem.AudioOutput, controller.state.value.problem)
        controller.selectAudioOutput(AudioDeviceType.BUILTIN_EARPIECE)
        assertEquals(null, controller.state.value.problem)
        session.outputAccepted = false
        controller.selectAudioOutput(AudioDeviceType.BUILTIN_SPEAKER)
        assertEquals(RevivedCallController.Problem.AudioOutput, controller.state.value.problem)
    }
}
