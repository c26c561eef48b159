/*
 * Declares the media controls for a call: binding SurfaceTextures for local, screenshare and
 * remote video, starting and stopping streams, toggling the microphone, remote audio and camera
 * effects, and observing audio levels, volumes and output devices. Remote video is addressed by
 * VideoStream, remote audio by AudioStream, and remote levels are keyed by UserId. Each kind of
 * surface that can be bound here has a matching release method.
 */
package fm.here.webrtc

import android.content.Intent
import android.graphics.SurfaceTexture
import fm.here.base.data.UserId
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.Size
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.effects.CameraEffectType
import fm.here.webrtc.rtc.media.audio.AudioDeviceType
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface StreamController {
    fun setLocalSurfaceTexture(surfaceTexture: SurfaceTexture, shouldRemoveBackground: Boolean)
    fun setLocalScreenshareSurfaceTexture(surfaceTexture: SurfaceTexture)
    /**
     * shouldRemoveBackground defaults to false here, while the local variant requires the caller
     * to pass it every time.
     */
    fun setRemoteSurfaceTexture(
        surfaceTexture: SurfaceTexture,
        videoStream: VideoStream,
        shouldRemoveBackground: Boolean = false
    )

    fun toggleBackgrounds(removeBackgrounds: Map<UserId, Boolean>)
    fun startRemoteVideoStream(videoStream: VideoStream)
    fun stopRemoteVideoRender(videoStream: VideoStream)

    fun startLocalVideoStream(): Boolean
    fun stopLocalVideoStream()

    fun setMicrophoneEnabled(isEnabled: Boolean): Boolean
    fun setRemoteAudioEnabled(audioStream: AudioStream, isEnabled: Boolean)
    fun setRemoteAudioVolume(audioStream: AudioStream, volume: Float)

    fun setCameraEffect(type: CameraEffectType)
    fun clearCameraEffect()

    /**
     * Both level flows sample every 200 milliseconds unless the caller passes another
     * updateInterval.
     */
    fun remoteAudioLevels(updateInterval: Duration = 200.toDuration(DurationUnit.MILLISECONDS)): Flow<Map<UserId, Float>>
    fun remoteAudioVolumes(): StateFlow<Map<AudioStream, Float>>
    fun localAudioLevel(updateInterval: Duration = 200.toDuration(DurationUnit.MILLISECONDS)): Flow<Float>

    fun startLocalScreenshare(intent: Intent)
    fun stopLocalScreenshare()
    fun localScreenshareSize(): Flow<Size?>

    /**
     * Both lists default to empty, so a caller can only subscribe or only unsubscribe by naming
     * just one argument.
     */
    fun updateVideoStreams(
        subscribeStreams: List<VideoStream> = emptyList(),
        unsubscribeStreams: List<VideoStream> = emptyList(),
    )

    /**
     * This is the only suspending member, so switching cameras must be called from a coroutine.
     */
    suspend fun switchCamera()
    fun releaseRemoteSurface(videoStream: VideoStream)

    fun releaseLocalSurface()

    val availableAudioOutDevices: StateFlow<Collection<AudioDeviceType>>
    val currentAudioOutputDevice: StateFlow<AudioDeviceType?>

    fun setAudioOutputDevice(audioDeviceType: AudioDeviceType): Boolean
}
