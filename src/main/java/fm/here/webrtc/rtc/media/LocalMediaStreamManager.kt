/*
 * Manages the local camera and microphone for a WebRTC call: it creates disabled audio and video
 * tracks, adds them to the peer connection when they are first needed, drives the camera capturer
 * and renders a local preview onto a SurfaceTexture. Call initialize() before any method that
 * touches the tracks, because they are lateinit. The peer connection can be supplied later through
 * setPeerConnection, which adds any track that was already marked as attached. Encoding limits
 * come from cameraQuality and are written to the video sender whenever a connection and sender
 * exist. close() tears down the capturer, renderers, tracks and sources.
 */
package fm.here.webrtc.rtc.media

import android.content.Context
import android.graphics.SurfaceTexture
import fm.here.base.data.UserId
import fm.here.webrtc.data.Size
import fm.here.webrtc.effects.CameraCapturerObserver
import fm.here.webrtc.effects.CameraEffectType
import fm.here.webrtc.gl.EGLRendererProvider
import fm.here.webrtc.rtc.data.PeerConnectionConfig
import fm.here.webrtc.rtc.media.audio.AudioDeviceManager
import fm.here.webrtc.util.to16Multiple
import fm.here.webrtc.util.toStreamId
import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceEglRenderer
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class LocalMediaStreamManager(
    private val audioDeviceManager: AudioDeviceManager,
    private val cameraCapturerFactory: CameraCapturerFactory,
    private val cameraCapturerObserver: CameraCapturerObserver,
    private val config: PeerConnectionConfig,
    private val context: Context,
    private val eglBase: EglBase,
    private val peerConnectionFactory: PeerConnectionFactory,
    private val rendererProvider: EGLRendererProvider,
    private val userId: UserId
) {
    private lateinit var peerConnection: PeerConnection
    private lateinit var localVideoTrack: VideoTrack
    private lateinit var localAudioTrack: AudioTrack
    private lateinit var audioSource: AudioSource
    private lateinit var videoSource: VideoSource
    private var videoCapturer: CameraVideoCapturer? = null

    private var localVideoSink: SurfaceEglRenderer? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null

    /**
     * These flags become true the first time a track is added, and no method here resets them.
     * setPeerConnection reads them to add the same tracks to a newly supplied connection.
     */
    private var isAudioAttached: Boolean = false
    private var isVideoAttached: Boolean = false

    /**
     * Kept so that startVideoSource can pass the current effect to the observer when it first
     * creates the capturer.
     */
    private var cameraEffectType: CameraEffectType = CameraEffectType.None

    private var isFrontCamera: Boolean = true

    private var cameraQuality: CameraQuality = CameraQuality.Full

    /**
     * Both tracks start disabled. setSurfaceTexture, startVideoSource and setMicrophoneEnabled
     * read these lateinit tracks, so calling them before this method throws.
     */
    fun initialize() {
        initAudioTrack()
        initVideoTrack()
    }

    /**
     * The video track is added before applyCameraQuality runs, because that method looks for the
     * video sender and returns if there is none.
     */
    fun setPeerConnection(peerConnection: PeerConnection) {
        this.peerConnection = peerConnection
        if (isVideoAttached) {
            this.peerConnection.addTrack(localVideoTrack)
            applyCameraQuality()
        }
        if (isAudioAttached) {
            this.peerConnection.addTrack(localAudioTrack)
        }
    }

    fun setSurfaceTexture(surfaceTexture: SurfaceTexture, shouldRemoveBackground: Boolean) {
        val localStreamId = userId.toStreamId(isScreenSharing = false)
        // Removes and releases any previous renderer first, so each stream id has only one preview
        // renderer.
        localVideoSink?.let {
            localVideoTrack.removeSink(it)
            rendererProvider.releaseRenderer(localStreamId)
        }
        // The buffer is square at videoMaxResolution on each side, which matches the layout aspect
        // ratio of 1 and the square capture size.
        surfaceTexture.setDefaultBufferSize(config.videoMaxResolution, config.videoMaxResolution)
        val localVideoRenderer = rendererProvider.createSurfaceTextureRenderer(
            surfaceTexture = surfaceTexture, streamId = localStreamId,
            shouldRemoveBackground = shouldRemoveBackground
        )
        localVideoRenderer.setFpsReduction(config.videoFps.toFloat())
        // The preview is flipped horizontally whichever camera is active.
        localVideoRenderer.setMirror(true)
        localVideoRenderer.setLayoutAspectRatio(1f)
        localVideoTrack.addSink(localVideoRenderer)
        localVideoSink = localVideoRenderer
    }

    /**
     * Each of the three stages is guarded, so repeated calls do not add the track twice, create a
     * second capturer or restart capture. If the video track is not yet attached, peerConnection
     * must already be set.
     */
    fun startVideoSource() {
        //Attach video track to peer connection if it wasn't done yet
        if (!isVideoAttached) {
            peerConnection.addTrack(localVideoTrack)
            isVideoAttached = true
            applyCameraQuality()
        }
        //Start video capturer
        if (videoCapturer == null) {
            val surfaceTextureHelper = SurfaceTextureHelper.create(
                "cap",
                eglBase.eglBaseContext
            )
            // On failure the method returns before the track is enabled, but isVideoAttached has
            // already been set to true.
            if (surfaceTextureHelper == null) {
                Timber.tag("WebRTC").e("Failed to startVideoSource.")
                return
            }
            this.surfaceTextureHelper = surfaceTextureHelper
            isFrontCamera = cameraCapturerFactory.hasFrontFacingCamera()
            videoCapturer = cameraCapturerFactory.createCameraCapturer(isFrontCamera)
            // The capturer sends its frames to cameraCapturerObserver, which is given the video
            // source's observer as its downstream, so the effect sits between the camera and the
            // source.
            cameraCapturerObserver.capturerObserver = videoSource.capturerObserver
            val cameraEffect = cameraEffectType
            cameraCapturerObserver.setCameraEffect(cameraEffect)
            videoCapturer?.initialize(surfaceTextureHelper, context, cameraCapturerObserver)
        }
        //Enable video track
        if (!localVideoTrack.enabled()) {
            localVideoTrack.setEnabled(true)
            val videoSize = Size(config.videoMaxResolution, config.videoMaxResolution).to16Multiple()
            videoCapturer?.startCapture(videoSize.width, videoSize.height, config.videoFps)
        }
    }

    fun setCameraQuality(quality: CameraQuality) {
        cameraQuality = quality
        applyCameraQuality()
    }

    /**
     * Does nothing until a peer connection exists. It copies cameraQuality into every encoding of
     * the first sender whose track kind is "video". A false result or an IllegalStateException is
     * only logged, and the stored quality is applied again on the next attach.
     */
    private fun applyCameraQuality() {
        if (!::peerConnection.isInitialized) return
        try {
            val sender = peerConnection.senders.firstOrNull { sender ->
                sender.track()?.kind() == "video"
            } ?: return
            val params = sender.parameters
            params.encodings.forEach { encoding ->
                encoding.maxBitrateBps = cameraQuality.maxBitrateBps
                encoding.maxFramerate = cameraQuality.maxFramerate
                encoding.scaleResolutionDownBy = cameraQuality.scaleResolutionDownBy
            }
            val applied = sender.setParameters(params)
            if (!applied) {
                Timber.tag("WebRTC").w(
                    "Camera quality ${cameraQuality} not applied"
                )
            }
        } catch (e: IllegalStateException) {
            Timber.tag("WebRTC").w(
                "Camera quality not applied: ${e.message}"
            )
        }
    }

    fun setCameraEffect(type: CameraEffectType) {
        // Forwards to the observer only when the effect changes, so repeated calls with the same
        // type are ignored.
        if (cameraEffectType != type) {
            cameraEffectType = type
            cameraCapturerObserver.setCameraEffect(cameraEffectType)
        }
    }

    /**
     * Switches only between None and BackgroundRemoval. If some other effect is active, enabling
     * does nothing, and disabling clears the effect only when background removal is active.
     */
    fun toggleBackgroundRemoval(enabled: Boolean) {
        if (cameraEffectType == CameraEffectType.None && enabled) {
            setCameraEffect(CameraEffectType.BackgroundRemoval())
        } else if (cameraEffectType is CameraEffectType.BackgroundRemoval && !enabled) {
            setCameraEffect(CameraEffectType.None)
        }
    }

    fun setMicrophoneEnabled(isEnabled: Boolean) {
        // The first enable adds the audio track to the connection, and peerConnection must be set
        // by then. Disabling only mutes the track and the device; the track is never removed here.
        if (!isAudioAttached && isEnabled) {
            peerConnection.addTrack(localAudioTrack)
            isAudioAttached = true
        }
        audioDeviceManager.setMicrophoneEnabled(isEnabled)
        localAudioTrack.setEnabled(isEnabled)
    }

    fun stopVideoSource() {
        val localStreamId = userId.toStreamId(isScreenSharing = false)
        // The capturer is stopped but kept, so a later startVideoSource can resume without
        // creating it again.
        if (::localVideoTrack.isInitialized && localVideoTrack.enabled()) {
            localVideoTrack.setEnabled(false)
            videoCapturer?.stopCapture()
            localVideoSink?.let {
                localVideoTrack.removeSink(it)
                rendererProvider.releaseRenderer(localStreamId)
            }
        }
    }

    fun releaseSurface() {
        val localStreamId = userId.toStreamId(isScreenSharing = false)
        localVideoSink?.let {
            localVideoTrack.removeSink(it)
            rendererProvider.releaseRenderer(localStreamId)
            // Unlike stopVideoSource, this also releases the surface texture held for the local
            // stream.
            rendererProvider.releaseSurfaceTexture(localStreamId)
        }
    }

    /**
     * Sinks are removed before renderers are released, and capture is stopped before dispose.
     * Tracks are disposed before their sources, and the isInitialized checks let this run even if
     * initialize() never ran.
     */
    fun close() {
        localVideoSink?.let { localVideoTrack.removeSink(it) }
        localVideoSink?.release()
        videoCapturer?.stopCapture()
        videoCapturer?.dispose()
        videoCapturer = null
        surfaceTextureHelper?.dispose()
        surfaceTextureHelper = null
        rendererProvider.releaseRenderers()
        if (::localVideoTrack.isInitialized) localVideoTrack.dispose()
        if (::localAudioTrack.isInitialized) localAudioTrack.dispose()
        if (::videoSource.isInitialized) videoSource.dispose()
        if (::audioSource.isInitialized) audioSource.dispose()
    }

    private fun initAudioTrack() {
        val audioConstraints = MediaConstraints()
        audioSource = peerConnectionFactory.createAudioSource(audioConstraints)
        localAudioTrack = peerConnectionFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource).apply {
            this.setEnabled(false)
        }
        // The device manager starts with the microphone off, to match the disabled audio track.
        audioDeviceManager.initAudioDeviceManager()
        audioDeviceManager.setMicrophoneEnabled(false)
    }

    /**
     * Removes every sender on the connection, not only the ones created here. The attached flags
     * stay true, so setPeerConnection will add the tracks again.
     */
    fun detachTracks() {
        if (!::peerConnection.isInitialized) return
        peerConnection.senders.forEach { sender ->
            peerConnection.removeTrack(sender)
        }
    }

    private fun initVideoTrack() {
        videoSource = peerConnectionFactory.createVideoSource(false)
        // checkNotNull throws IllegalStateException if the factory returns no track.
        localVideoTrack = checkNotNull(peerConnectionFactory.createVideoTrack(VIDEO_TRACK_ID, videoSource)).apply {
            this.setEnabled(false)
        }
    }

    /**
     * Suspends until the capturer reports a result. On success it stores the new facing and
     * returns it, and on error it throws IllegalStateException. The elvis branch runs only when
     * videoCapturer is null, because switchCamera itself returns Unit.
     */
    suspend fun switchCamera(): Boolean = suspendCancellableCoroutine { continuation ->
        videoCapturer?.switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(isFrontFacing: Boolean) {
                isFrontCamera = isFrontFacing
                continuation.resume(isFrontFacing)
            }

            override fun onCameraSwitchError(errorDescription: String) {
                continuation.resumeWithException(IllegalStateException(errorDescription))
            }
        }) ?: continuation.resumeWithException(IllegalStateException("No video capturer"))
    }

    private companion object {
        /**
         * These fixed ids are used for every local track that this manager creates.
         */
        private const val VIDEO_TRACK_ID = "AndroidCamera"
        private const val AUDIO_TRACK_ID = "AndroidMic"
    }
}
