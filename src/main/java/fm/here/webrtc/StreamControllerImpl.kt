/*
 * Implements the stream controller as a stateless facade that forwards each call to the local
 * media, remote media, screenshare and audio device managers or to the Janus bridge. Camera,
 * microphone and screenshare changes go to the media side, the session logger and the service
 * manager together, so all three report the same state. Enabling the camera or microphone first
 * checks the runtime permission and returns the result as a Boolean. Audio levels become polled
 * flows by mapping a ticker running at the caller's interval. Background removal takes one
 * user-keyed map and splits it between remote camera streams and the local user.
 */
package fm.here.webrtc

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Build

import fm.here.base.coroutines.tickerFlow
import fm.here.base.data.UserId
import fm.here.base.util.hasPermission
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.Size
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.effects.CameraEffectType
import fm.here.webrtc.rtc.JanusWebRtcBridge
import fm.here.webrtc.rtc.media.LocalMediaStreamManager
import fm.here.webrtc.rtc.media.RemoteMediaStreamManager
import fm.here.webrtc.rtc.media.ScreenshareManager
import fm.here.webrtc.rtc.media.audio.AudioDeviceManager
import fm.here.webrtc.rtc.media.audio.AudioDeviceType
import fm.here.webrtc.rtc.stats.sessionlog.SessionLoggerImpl
import fm.here.webrtc.service.WebRtcServiceManager
import fm.here.webrtc.util.toUserId

import java.util.concurrent.CancellationException

import kotlin.time.Duration

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.map

import timber.log.Timber

/**
 * userId is the local user's id, and toggleBackgrounds uses it to find the local entry in a map
 * that also holds remote users.
 */
internal class StreamControllerImpl(
    private val context: Context,
    private val janusWebRtcBridge: JanusWebRtcBridge,
    private val localMediaStreamManager: LocalMediaStreamManager,
    private val remoteMediaStreamManager: RemoteMediaStreamManager,
    private val screenshareManager: ScreenshareManager,
    private val audioDeviceManager: AudioDeviceManager,
    private val userId: UserId,
    private val webRtcServiceManager: WebRtcServiceManager,
    private val sessionLogger: SessionLoggerImpl
) : StreamController {

    /**
     * Returns whether CAMERA is granted; without it nothing is started or logged, so the caller
     * gets false and the camera state is unchanged.
     */
    override fun startLocalVideoStream(): Boolean {
        val hasPermission = context.hasPermission(Manifest.permission.CAMERA)
        if (hasPermission) {
            localMediaStreamManager.startVideoSource()
            sessionLogger.setCameraEnabled(true)
            webRtcServiceManager.setCameraEnabled(true)
        }
        return hasPermission
    }

    override fun setLocalSurfaceTexture(
        surfaceTexture: SurfaceTexture,
        shouldRemoveBackground: Boolean,
    ) {
        localMediaStreamManager.setSurfaceTexture(surfaceTexture, shouldRemoveBackground)
    }

    override fun setCameraEffect(type: CameraEffectType) {
        localMediaStreamManager.setCameraEffect(type)
    }

    override fun clearCameraEffect() {
        localMediaStreamManager.setCameraEffect(CameraEffectType.None)
    }

    /**
     * Switch failures are logged and swallowed so the caller keeps running.
     * TimeoutCancellationException is a subtype of CancellationException, so it must be caught
     * first or the next branch would rethrow it; any other cancellation is rethrown so coroutine
     * cancellation still propagates.
     */
    override suspend fun switchCamera() {
        try {
            localMediaStreamManager.switchCamera()
        } catch (te: TimeoutCancellationException) {
            LOG.w(te)
            LOG.e("Failed to switch camera: ${te.message}")
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            LOG.w(t)
            LOG.e("Failed to switch camera: ${t.message}")
        }
    }

    override fun setRemoteSurfaceTexture(
        surfaceTexture: SurfaceTexture,
        videoStream: VideoStream,
        shouldRemoveBackground: Boolean,
    ) {
        remoteMediaStreamManager.addRemoteVideoSink(
            videoStream,
            surfaceTexture,
            shouldRemoveBackground,
        )
    }

    /**
     * Unlike starting, stopping needs no permission check and always updates the logger and
     * service manager.
     */
    override fun stopLocalVideoStream() {
        localMediaStreamManager.stopVideoSource()
        sessionLogger.setCameraEnabled(false)
        webRtcServiceManager.setCameraEnabled(false)
    }

    override fun releaseLocalSurface() {
        localMediaStreamManager.releaseSurface()
    }

    /**
     * Only enabling needs RECORD_AUDIO: true without the permission returns false and changes
     * nothing, while false always mutes and returns true.
     */
    override fun setMicrophoneEnabled(isEnabled: Boolean): Boolean =
        if (isEnabled) {
            val hasPermission = context.hasPermission(Manifest.permission.RECORD_AUDIO)
            if (hasPermission) {
                localMediaStreamManager.setMicrophoneEnabled(true)
                sessionLogger.setMicEnabled(true)
                webRtcServiceManager.setMicrophoneEnabled(true)
            }
            hasPermission
        } else {
            localMediaStreamManager.setMicrophoneEnabled(false)
            sessionLogger.setMicEnabled(false)
            webRtcServiceManager.setMicrophoneEnabled(false)
            true
        }

    override val availableAudioOutDevices: StateFlow<Collection<AudioDeviceType>>
        get() = audioDeviceManager.availableAudioDeviceTypes()

    override val currentAudioOutputDevice: StateFlow<AudioDeviceType?>
        get() = audioDeviceManager.selectedAudioOutType()

    /**
     * Each tick re-reads the current levels, so a snapshot is emitted every updateInterval even
     * when nothing changed; if two stream ids map to the same user, mapKeys keeps the later entry.
     */
    override fun remoteAudioLevels(updateInterval: Duration): Flow<Map<UserId, Float>> =
        tickerFlow(updateInterval).map {
            // Stream ids are keyed back to the user that owns them
            remoteMediaStreamManager.getRemoteAudioLevels().mapKeys { (streamId, _) ->
                streamId.toUserId()
            }
        }

    override fun remoteAudioVolumes(): StateFlow<Map<AudioStream, Float>> =
        remoteMediaStreamManager.audioStreamVolumes()

    override fun setAudioOutputDevice(audioDeviceType: AudioDeviceType): Boolean =
        audioDeviceManager.setAudioOut(audioDeviceType)

    /**
     * micLevel is sampled once per tick rather than observed, so its precision in time is bounded
     * by updateInterval.
     */
    override fun localAudioLevel(updateInterval: Duration): Flow<Float> =
        tickerFlow(updateInterval).map { audioDeviceManager.micLevel }

    override fun setRemoteAudioEnabled(audioStream: AudioStream, isEnabled: Boolean) {
        remoteMediaStreamManager.setRemoteAudioEnabled(audioStream, isEnabled)
    }

    override fun setRemoteAudioVolume(audioStream: AudioStream, volume: Float) {
        remoteMediaStreamManager.setRemoteAudioVolume(audioStream, volume)
    }

    override fun startRemoteVideoStream(videoStream: VideoStream) {
        // A single stream is wrapped in a list, so each call subscribes exactly one stream.
        remoteMediaStreamManager.subscribeToStreams(listOf(videoStream))
    }

    override fun stopRemoteVideoRender(videoStream: VideoStream) {
        remoteMediaStreamManager.stopRemoteVideoRender(videoStream)
    }

    override fun releaseRemoteSurface(videoStream: VideoStream) {
        remoteMediaStreamManager.releaseSurface(videoStream)
    }

    override fun updateVideoStreams(
        subscribeStreams: List<VideoStream>,
        unsubscribeStreams: List<VideoStream>,
    ) {
        remoteMediaStreamManager.updateVideoSubscriptions(subscribeStreams, unsubscribeStreams)
    }

    /**
     * The service manager is switched on before the bridge starts, and stopLocalScreenshare
     * reverses that order by stopping the bridge before the service manager.
     */
    override fun startLocalScreenshare(intent: Intent) {
        webRtcServiceManager.setScreenshareEnabled(true)
        janusWebRtcBridge.startScreenshare(intent)
        sessionLogger.setScreenshareEnabled(true)
    }

    override fun setLocalScreenshareSurfaceTexture(surfaceTexture: SurfaceTexture) {
        screenshareManager.setScreenshareSurfaceTexture(surfaceTexture)
    }

    /**
     * Size.EMPTY values are dropped, so collectors only receive real dimensions.
     */
    override fun localScreenshareSize(): Flow<Size> {
        return screenshareManager
            .screenshareSize()
            .filterNot { it == Size.EMPTY }
    }

    override fun stopLocalScreenshare() {
        janusWebRtcBridge.stopScreenshare()
        webRtcServiceManager.setScreenshareEnabled(false)
        sessionLogger.setScreenshareEnabled(false)
    }

    /**
     * Every key, including the local user's, is also applied as a remote CameraStream. For
     * example, {A=true, self=false} toggles CameraStream(A) to true and CameraStream(self) to
     * false. The local manager then receives false, but only on API 24 or later.
     */
    override fun toggleBackgrounds(removeBackgrounds: Map<UserId, Boolean>) {
        remoteMediaStreamManager.toggleBackgroundRemoval(
            removeBackgrounds.mapKeys { (userId, _) -> VideoStream.CameraStream(userId) }
        )
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                removeBackgrounds.containsKey(userId)
        ) {
            localMediaStreamManager.toggleBackgroundRemoval(
                removeBackgrounds.getValue(userId)
            )
        }
    }

    /**
     * LOG is a getter, so each use calls Timber.tag again; Timber applies a tag only to the next
     * log call, so a stored value would lose it after one message.
     */
    companion object {
        private val LOG
            get() = Timber.tag("StreamController")
    }
}
