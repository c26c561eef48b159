package fm.here.webrtc

import android.content.Context
import android.content.Intent
import android.view.View
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.rtc.media.audio.AudioDeviceType
import java.io.Closeable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * As a Closeable, a session can be released with close() or use { }.
 */
interface CallSession : Closeable {
    val state: StateFlow<WebRtcClient.WebRtcState>

    // Audio
    val remoteAudioStreams: Flow<Set<AudioStream>>
    val selectedAudioOutput: StateFlow<AudioDeviceType?>
    val availableAudioOutputs: StateFlow<Collection<AudioDeviceType>>

    // Video
    val remoteVideoStreams: Flow<Set<VideoStream>>
    /**
     * Defaults to a flow that never emits, for sessions without screenshare.
     */
    val screenshareStoppedExternally: Flow<Unit>
        get() = emptyFlow()
    fun createVideoView(context: Context, stream: VideoStream?): View

    /**
     * Assign a max number of cameras to show in UI.
     */
    fun setCamerasOn(count: Int) {}

    /**
     * Select which streams to receive video from using the number of streams set in @see [setCamerasOn]
     */
    fun receiveVideoFrom(cameras: Set<VideoStream>) {}

    fun setMicrophoneEnabled(enabled: Boolean): Boolean

    suspend fun switchCamera()

    /**
     * Turns the local camera on or off.
     */
    fun setCameraEnabled(enabled: Boolean): Boolean
    /**
     * Returns false unless an implementation overrides it, so screenshare is opt-in.
     */
    fun startScreenshare(permission: Intent): Boolean = false
    fun stopScreenshare() {}

    fun selectAudioOutput(device: AudioDeviceType): Boolean
}
