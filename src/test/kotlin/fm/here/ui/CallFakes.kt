/*
 * Test doubles for the room call. FakeCalls stands in for the call service: every request
 * succeeds, and it records each media publish and each share, unshare and leave request in the
 * order they arrive. FakeSession stands in for the WebRTC session. Its connection state, camera
 * result, output acceptance and system-stopped screenshare are mutable, so a test can set them
 * between steps, while its other media calls succeed or do nothing.
 */
package fm.here.ui

import android.content.Context
import android.content.Intent
import android.view.View
import fm.here.api.features.room.service.LocalCallService
import fm.here.api.features.room.service.LocalCallSettings
import fm.here.webrtc.CallSession
import fm.here.webrtc.WebRtcClient
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.rtc.media.audio.AudioDeviceType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow

/** The server's side of a call: the media flags each publish of the tile carried, and the other calls sent. */
internal class FakeCalls : LocalCallService {
    /**
     * Each entry is audio to video, in publish order, so a test can read the tile's current flags
     * from last().
     */
    val published = mutableListOf<Pair<Boolean, Boolean>>()
    /**
     * The strings "share", "unshare" and "leave" in the order they were requested; publishes are
     * kept apart in published.
     */
    val sent = mutableListOf<String>()
    /**
     * Always succeeds with fixed settings, so joining never fails at the prepare step.
     */
    override suspend fun prepare(roomId: String) = Result.success(LocalCallSettings("wss://janus.example/janus", emptyList(), "me"))
    override suspend fun publishMedia(roomId: String, callId: String, audio: Boolean, video: Boolean) =
        Result.success(Unit).also { published += audio to video }
    override suspend fun shareScreen(roomId: String, callId: String, audio: Boolean) = Result.success(Unit).also { sent += "share" }
    override suspend fun stopScreenshare(roomId: String, callId: String) = Result.success(Unit).also { sent += "unshare" }
    override suspend fun leave(roomId: String, callId: String) = Result.success(Unit).also { sent += "leave" }
}

/** A call whose connection, camera, accepted audio output and system-stopped screen capture the test decides. */
internal class FakeSession(state: WebRtcClient.WebRtcState = WebRtcClient.WebRtcState.Idle) : CallSession {
    var camera = true
    var outputAccepted = true
    /**
     * One slot of extra buffer lets the test's tryEmit succeed without suspending while a
     * collector is busy; with no collector at all, the emission is simply dropped.
     */
    val systemStopped = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * A MutableStateFlow, so a test moves the connection along by assigning state.value.
     */
    override val state = MutableStateFlow(state)
    override val remoteAudioStreams = emptyFlow<Set<AudioStream>>()
    override val selectedAudioOutput = MutableStateFlow<AudioDeviceType?>(AudioDeviceType.BUILTIN_SPEAKER)
    override val availableAudioOutputs =
        MutableStateFlow<Collection<AudioDeviceType>>(listOf(AudioDeviceType.BUILTIN_EARPIECE, AudioDeviceType.BUILTIN_SPEAKER))
    override val remoteVideoStreams = emptyFlow<Set<VideoStream>>()
    override val screenshareStoppedExternally = systemStopped
    override fun createVideoView(context: Context, stream: VideoStream?) = View(context)
    override fun setMicrophoneEnabled(enabled: Boolean) = true
    override suspend fun switchCamera() {}
    /**
     * Reports the camera field whatever is asked, so a test can make turning the camera on fail.
     */
    override fun setCameraEnabled(enabled: Boolean) = camera
    override fun startScreenshare(permission: Intent) = true
    /**
     * Refuses any device once outputAccepted is false, even one listed in availableAudioOutputs.
     */
    override fun selectAudioOutput(device: AudioDeviceType) = outputAccepted
    override fun close() {}
}
