/*
 * Tests three call behaviors. The first covers how a screenshare stopped by the system interacts
 * with the app's lifecycle, through RevivedCallContent composed under a hand-driven lifecycle
 * owner. The second checks that a call survives a room reconnect and a call reconnect on virtual
 * time. The third checks that the media check screen closes the camera preview it got from Koin.
 * The two call tests build their controller on fake service and session objects.
 */
package fm.here.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import fm.here.design.theme.PreviewSurface
import fm.here.ui.features.welcome.RevivedCallContent
import fm.here.ui.features.welcome.RevivedCallController
import fm.here.ui.features.welcome.RevivedMediaCheck
import fm.here.webrtc.CallSessionFactory
import fm.here.webrtc.CallSessionRequest
import fm.here.webrtc.MediaPreview
import fm.here.webrtc.WebRtcClient
import fm.here.webrtc.janus.data.SessionId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

/** Calls: a share stopped from the system, a call through a lost connection, and the media check's preview. */
@RunWith(RobolectricTestRunner::class)
class RevivedCallRulesTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private class Preview : MediaPreview {
        var closed = false
        override val state = MutableStateFlow(MediaPreview.State())
        override fun setCameraEnabled(enabled: Boolean) {}
        override fun setMicrophoneEnabled(enabled: Boolean) {}
        override fun switchCamera() {}
        override fun createCameraView(context: Context) = View(context)
        override fun stop() {}
        override fun close() { closed = true }
    }

    /**
     * Composes the call content in RESUMED, then moves the lifecycle to CREATED to put the app in
     * the background.
     */
    @Test
    fun aShareStoppedFromTheSystemEndsTheShareAndInTheBackgroundTheCall() {
        val calls = FakeCalls()
        // The session starts connected, so join needs no state change to reach Connected.
        val session = FakeSession(WebRtcClient.WebRtcState.Connected(SessionId(1uL)))
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val sessions = object : CallSessionFactory { override fun create(request: CallSessionRequest) = session }
        val controller = RevivedCallController("room", calls, sessions, scope, scope)
        // A hand-made owner, provided below through LocalLifecycleOwner, lets the test set the
        // lifecycle state directly.
        val owner = object : LifecycleOwner { override val lifecycle = LifecycleRegistry(this) }
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        compose.setContent {
            CompositionLocalProvider(LocalLifecycleOwner provides owner) {
                PreviewSurface { RevivedCallContent(controller, live = true, names = emptyMap(), onActiveChanged = {}) }
            }
        }
        try {
            // The session is already connected, so joining completes before the share starts.
            controller.join(microphone = false)
            // The fake session accepts any Intent, so the share starts and "share" is sent.
            controller.startScreenshare(Intent())
            session.systemStopped.tryEmit(Unit)
            // Lets the composition and its collectors react to the emission before anything is
            // checked.
            compose.waitForIdle()
            // In the foreground only the share ends, in the app and on the server.
            assertEquals(false, controller.state.value.screenshareOn)
            assertEquals(RevivedCallController.Status.Connected, controller.state.value.status)
            assertEquals(listOf("share", "unshare"), calls.sent)

            // Sharing keeps the call through a stop; the share then stopped from the system ends it.
            controller.startScreenshare(Intent())
            // Moving from RESUMED to CREATED puts the app in the background; the next assertion
            // shows an active share keeps the call alive there.
            owner.lifecycle.currentState = Lifecycle.State.CREATED
            compose.waitForIdle()
            assertEquals(RevivedCallController.Status.Connected, controller.state.value.status)
            session.systemStopped.tryEmit(Unit)
            compose.waitForIdle()
            // In the background the system stop ends the call as well: the status returns to Idle,
            // and "leave" follows the second "unshare".
            assertEquals(RevivedCallController.Status.Idle, controller.state.value.status)
            assertEquals(listOf("share", "unshare", "share", "unshare", "leave"), calls.sent)
        } finally {
            // Cancelled in finally so the controller's coroutines stop even when an assertion
            // fails.
            scope.cancel()
        }
    }

    @Test
    fun aCallKeepsGoingWhenTheRoomAndTheCallReconnect() = runTest(UnconfinedTestDispatcher()) {
        val session = FakeSession(WebRtcClient.WebRtcState.Connected(SessionId(1uL)))
        val sessions = object : CallSessionFactory { override fun create(request: CallSessionRequest) = session }
        // The same backgroundScope serves as both scopes.
        val controller = RevivedCallController("room", FakeCalls(), sessions, backgroundScope, backgroundScope)
        controller.join(microphone = false)
        // The room's connection drops, then the call's; both come back.
        controller.roomLive(live = false, reconnecting = true)
        session.state.value = WebRtcClient.WebRtcState.Reconnecting
        // Called with its defaults after the outage; in this test that marks the room as back.
        controller.roomLive()
        session.state.value = WebRtcClient.WebRtcState.Connected(SessionId(1uL))
        // Twice the grace period on virtual time gives any pending reconnect timeout time to fire.
        advanceTimeBy(RevivedCallController.ROOM_RECONNECT_GRACE_MS * 2)
        assertEquals(RevivedCallController.Status.Connected, controller.state.value.status)
    }

    @Test
    fun theMediaCheckClosesItsPreviewWhenItShuts() {
        val previews = mutableListOf<Preview>()
        // A factory definition creates a new Preview on each request; previews records every one
        // created.
        startKoin { modules(module { factory<MediaPreview> { Preview().also(previews::add) } }) }
        try {
            compose.setContent { PreviewSurface { RevivedMediaCheck("room") } }
            // onNode requires exactly one match, so the check screen must show a single clickable
            // node at this point; clicking it opens the check.
            compose.onNode(hasClickAction()).performClick()
            // The close button may lie below the visible area, so it is scrolled into view before
            // the click.
            compose.onNodeWithText(context.getString(R.string.close)).performScrollTo().performClick()
            compose.waitForIdle()
            // Exactly one preview was created, and it was closed.
            assertEquals(listOf(true), previews.map { it.closed })
        } finally {
            // Koin is global, so it is stopped even when the test fails; otherwise the next
            // startKoin would fail.
            stopKoin()
        }
    }
}
