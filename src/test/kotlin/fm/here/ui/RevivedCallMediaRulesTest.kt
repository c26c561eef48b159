/*
 * Drives the call controller against the fake service and session, then checks what gets published
 * for the tile and the problems it reports. Joining claims the tile with media off. Each later
 * change of connection, microphone or camera republishes the audio and video flags, so
 * calls.published.last() is the tile as the server sees it. Refused camera starts and unoffered or
 * refused audio outputs become problems in the controller's state.
 */
package fm.here.ui

import fm.here.ui.features.welcome.RevivedCallController
import fm.here.webrtc.CallSessionFactory
import fm.here.webrtc.CallSessionRequest
import fm.here.webrtc.WebRtcClient
import fm.here.webrtc.janus.data.SessionId
import fm.here.webrtc.rtc.media.audio.AudioDeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The call: what its tile on the server shows, and the media and outputs the session refuses. */
@RunWith(RobolectricTestRunner::class)
class RevivedCallMediaRulesTest {
    /**
     * Shared by all tests through the fields below; JUnit builds a fresh instance, and so fresh
     * fakes, for each test.
     */
    private val calls = FakeCalls()
    private val session = FakeSession()
    /**
     * The Unconfined dispatcher runs the controller's coroutines at once in the caller until they
     * suspend, so each assertion sees the effect of the call just before it.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    /**
     * The factory always hands back the same FakeSession, so the test keeps control of the session
     * the controller uses.
     */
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
        // The first publish happens before the session connects, and both flags are off even
        // though the microphone was asked for.
        assertEquals(listOf(false to false), calls.published)
        session.state.value = WebRtcClient.WebRtcState.Connected(SessionId(1uL))
        // Connecting is what adds the second publish with the microphone on.
        assertEquals(listOf(false to false, true to false), calls.published)
        controller.setMicrophone(false)
        assertEquals(false to false, calls.published.last())
    }

    @Test
    fun aCameraThatDoesNotStartShowsOffWithTheCameraProblem() {
        controller.join(microphone = true)
        session.state.value = WebRtcClient.WebRtcState.Connected(SessionId(1uL))
        // From here every camera start fails.
        session.camera = false
        assertEquals(false, controller.setCamera(true))
        assertEquals(false, controller.state.value.cameraOn)
        assertEquals(RevivedCallController.Problem.Camera, controller.state.value.problem)
        // The failed camera leaves the tile with the microphone on and video off.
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
        // BLUETOOTH_SCO is not among the fake's offered outputs, so it is refused before the
        // session is asked.
        controller.selectAudioOutput(AudioDeviceType.BLUETOOTH_SCO)
        assertEquals(RevivedCallController.Problem.AudioOutput, controller.state.value.problem)
        // The earpiece is offered and the session accepts it, which clears the earlier problem.
        controller.selectAudioOutput(AudioDeviceType.BUILTIN_EARPIECE)
        assertEquals(null, controller.state.value.problem)
        // The speaker is still offered, but the session now refuses it, and that alone raises the
        // problem again.
        session.outputAccepted = false
        controller.selectAudioOutput(AudioDeviceType.BUILTIN_SPEAKER)
        assertEquals(RevivedCallController.Problem.AudioOutput, controller.state.value.problem)
    }
}
