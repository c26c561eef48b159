/*
 * Streams the device screen through its own WebRTC video track, plus an audio track when
 * isScreenshareAudioSupported allows, over a separate peer connection, and can also draw the
 * frames into a local preview renderer. initialize builds the capturer from the projection Intent
 * and then creates the tracks. createPeerConnection must run before attachScreenshareTracks,
 * because adding tracks goes through the nullable peerConnection and is skipped when it is null.
 * screenshareSize holds the current capture size: it is set when the video track is created and
 * re-oriented on configuration changes, and it drives both the capture format and the preview's
 * aspect ratio. stopScreenshare disposes of every resource and nulls each field, while an external
 * projection stop is only reported through stoppedExternally.
 */
package fm.here.webrtc.rtc.media

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.os.Build

import fm.here.base.data.UserId
import fm.here.webrtc.data.Size
import fm.here.webrtc.gl.EGLRendererProvider
import fm.here.webrtc.rtc.data.PeerConnectionConfig
import fm.here.webrtc.rtc.media.audio.AudioDeviceManager
import fm.here.webrtc.util.to16Multiple
import fm.here.webrtc.util.toStreamId

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update

import org.webrtc.AudioTrack
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceEglRenderer
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule

import timber.log.Timber

/**
 * Manages all screen sharing related operations and tracks
 */
class ScreenshareManager(
    private val context: Context,
    private val eglBase: EglBase,
    private val config: PeerConnectionConfig,
    private val audioDeviceManager: AudioDeviceManager,
    private var peerConnectionFactory: PeerConnectionFactory,
    private val rendererProvider: EGLRendererProvider,
    private val userId: UserId,
    private val encoderFactory: VideoEncoderFactory
) {

    /**
     * Set only by addScreenshareAudio when initialize rebuilds the factory, and released in
     * stopScreenshare under the same support check.
     */
    private var audioDeviceModule: JavaAudioDeviceModule? = null
    /**
     * Must exist before createScreenVideoTrack runs, since startCapture is reached through a safe
     * call and is skipped when this is null.
     */
    private var screenshareCapturer: HereScreenshareCapturer? = null
    private var screenAudioTrack: AudioTrack? = null
    private var screenVideoSource: VideoSource? = null
    private var screenVideoTrack: VideoTrack? = null
    /**
     * Created by setScreenshareSurfaceTexture and joined to the video track by that method or by
     * createScreenVideoTrack, whichever runs after the other exists.
     */
    private var screenshareVideoSink: SurfaceEglRenderer? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var peerConnection: PeerConnection? = null

    /**
     * Latest screen share size considering orientation changes
     */
    private val screenshareSize = MutableStateFlow(Size.EMPTY)
    /**
     * With a buffer of one, tryEmit from the capturer callback succeeds without suspending. A
     * second stop sent while the buffer is still full is dropped, and with no replay an event sent
     * with no collector is lost.
     */
    private val projectionStopped = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1
    )

    // Notifies whenever the screen share projection is stopped externally
    val stoppedExternally = projectionStopped.asSharedFlow()

    /**
     * The capturer is created first, then the factory may be replaced, then the tracks are built,
     * so the tracks come from the same factory the peer connection will later use.
     */
    fun initialize(screenshareIntent: Intent) {
        screenshareCapturer = HereScreenshareCapturer(
            context = context, screenshareIntent = screenshareIntent,
            onStopped = {
                projectionStopped.tryEmit(Unit)
            }
        )
        if (isScreenshareAudioSupported()) {
            // Replaces the constructor's factory, so every later createPeerConnection,
            // createVideoSource and createAudioSource call uses this one.
            peerConnectionFactory = PeerConnectionFactory.builder()
                .addScreenshareAudio()
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(
                    DefaultVideoDecoderFactory(eglBase.eglBaseContext)
                ).createPeerConnectionFactory()
        }
        createScreenVideoTrack()
        if (isScreenshareAudioSupported()) {
            createScreenAudioTrack()
        }
    }

    fun screenshareSize(): StateFlow<Size> {
        return screenshareSize
    }

    /**
     * Create a peer connection for redirecting screen share as a separate
     * video/audio track
     */
    fun createPeerConnection(
        rtcConfiguration: PeerConnection.RTCConfiguration,
        pcObserver: PeerConnection.Observer
    ): PeerConnection {
        // Uses whichever factory is current, so call this after initialize if the peer connection
        // must share the factory that made the tracks.
        peerConnection =
            peerConnectionFactory.createPeerConnection(rtcConfiguration, pcObserver)
        // Throws IllegalStateException when the factory returns null instead of handing back a
        // null connection.
        return checkNotNull(peerConnection)
    }

    /**
     * Add screen share audio/video tracks to peer connection
     */
    fun attachScreenshareTracks() {
        // Tracks are created here if they don't exist yet
        if (screenVideoTrack == null) {
            // Lets tracks be rebuilt after stopScreenshare nulled them, using the current factory.
            createScreenVideoTrack()
        }
        // Does nothing until createPeerConnection has stored a connection.
        peerConnection?.addTrack(screenVideoTrack)
        if (isScreenshareAudioSupported()) {
            if (screenAudioTrack == null) {
                createScreenAudioTrack()
            }
            peerConnection?.addTrack(screenAudioTrack)
        }
    }

    /**
     * Handle when screen orientation is changed, change screen share
     * track according to screen orientation
     */
    fun screenOrientationChanged(orientation: Int) {
        // Swaps the stored sides without recomputing them. For example, 576x1280 becomes 1280x576
        // on landscape and stays 576x1280 on portrait. Any other orientation value resets to a
        // square of screenshareMaxResolution.
        screenshareSize.update {
            when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    Size(
                        min(it.width, it.height), max(it.width, it.height)
                    )
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    Size(
                        max(it.width, it.height), min(it.width, it.height)
                    )
                }
                else -> Size(
                    config.screenshareMaxResolution, config.screenshareMaxResolution
                )
            }
        }
        // Modify screen video sink for orientation change
        screenshareVideoSink?.setLayoutAspectRatio(screenshareSize.value.aspectRatio)
        // Modify screenshare capture parameter on screen orientation change
        screenshareCapturer?.changeCaptureFormat(
            screenshareSize.value.width,
            screenshareSize.value.height
        )
    }

    fun stopScreenshare() {
        // A RuntimeException from stopCapture is logged and teardown carries on, so the remaining
        // resources are still released.
        try {
            screenshareCapturer?.stopCapture()
        } catch (ex: RuntimeException) {
            log.w(ex)
            log.e("Failed to stopCapture")
        }
        screenshareCapturer?.dispose()
        // A non-null audio track means createScreenAudioTrack turned screenshare mode on, so it is
        // turned back off here.
        if (screenAudioTrack != null) {
            audioDeviceManager.toggleScreenshareMode(false)
        }
        // The sink is detached before its renderer is released, so the track stops delivering
        // frames to it.
        screenVideoTrack?.removeSink(screenshareVideoSink)
        screenshareVideoSink?.let {
            // Uses the same stream id as setScreenshareSurfaceTexture, so this releases the
            // renderer created there.
            rendererProvider.releaseRenderer(userId.toStreamId(true))
        }
        surfaceTextureHelper?.dispose()
        surfaceTextureHelper = null
        screenshareVideoSink = null
        screenAudioTrack?.dispose()
        screenAudioTrack = null
        screenVideoTrack?.dispose()
        screenVideoTrack = null
        // With the capturer nulled, a new initialize with a fresh Intent is needed to capture
        // again.
        screenshareCapturer = null
        screenVideoSource?.dispose()
        screenVideoSource = null
        peerConnection?.dispose()
        peerConnection = null
        if (isScreenshareAudioSupported()) {
            audioDeviceModule?.release()
            audioDeviceModule = null
        }
    }

    /**
     * Detach previously attached tracks from peer connection
     */
    fun detachTracks() {
        // Removes every sender but keeps the tracks alive, so attachScreenshareTracks can add them
        // again.
        peerConnection?.let {
            for (sender in it.senders) {
                it.removeTrack(sender)
            }
        }
    }

    /**
     * Set screen share surface texture to render screen share frames
     */
    fun setScreenshareSurfaceTexture(surfaceTexture: SurfaceTexture) {
        val streamId = userId.toStreamId(true)
        // Keeps at most one renderer for this stream id by detaching and releasing any earlier
        // sink before creating the new one.
        screenshareVideoSink?.let {
            screenVideoTrack?.removeSink(it)
            rendererProvider.releaseRenderer(streamId)
        }
        screenshareVideoSink = rendererProvider.createSurfaceTextureRenderer(
            surfaceTexture = surfaceTexture, streamId = streamId, shouldRemoveBackground = false
        )
        // If no video track exists yet, createScreenVideoTrack attaches this sink once the track
        // is built.
        screenVideoTrack?.let {
            screenshareVideoSink?.setLayoutAspectRatio(
                screenshareSize.value.aspectRatio
            )
            it.addSink(screenshareVideoSink)
        }
    }

    private fun createScreenAudioTrack() {
        // Screenshare mode is switched on before the audio source is created. stopScreenshare
        // switches it off only when this track exists.
        audioDeviceManager.toggleScreenshareMode(true)
        val audioConstraints = MediaConstraints()
        val audioSource = peerConnectionFactory.createAudioSource(audioConstraints)
        screenAudioTrack = peerConnectionFactory
            .createAudioTrack("AndroidAudio", audioSource)
        screenAudioTrack?.setEnabled(true)
    }

    /**
     * Each call makes a new source, texture helper and track. The size computed from the current
     * orientation feeds the capture, the output format and screenshareSize.
     */
    private fun createScreenVideoTrack() {
        screenVideoSource = peerConnectionFactory.createVideoSource(true)
        surfaceTextureHelper =
            SurfaceTextureHelper.create("screenCap", eglBase.eglBaseContext)
        screenVideoTrack =
            peerConnectionFactory.createVideoTrack("AndroidScreen", screenVideoSource)
        val size = getScreenshareResolution(context.resources.configuration.orientation)
        screenshareCapturer?.startCapture(
            size.width, size.height,
            screenVideoSource?.capturerObserver, surfaceTextureHelper
        )
        screenshareVideoSink?.let {
            it.setLayoutAspectRatio(screenshareSize.value.aspectRatio)
            screenVideoTrack?.addSink(it)
        }
        // Frames leaving the source are adapted to the computed size and to the configured frame
        // rate.
        screenVideoSource?.adaptOutputFormat(size.width, size.height, config.screenshareVideoFps)
        // Stored last, after capture has started with this size, so later orientation changes swap
        // these sides.
        screenshareSize.value = size
    }

    /**
     * Return screen share resolution as per configuration value
     * and aspect-ratio required
     */
    private fun getScreenshareResolution(orientation: Int): Size {
        // The aspect ratio comes from the live display metrics and the branch from the orientation
        // argument. For example, with a 1080x2400 portrait display and a maximum of 1280, the
        // ratio is 0.45 and the size is 576x1280. In landscape the display reads 2400x1080, giving
        // 1280 by 1280/2.22, which is 576.
        val displayMetrics = context.resources.displayMetrics
        val aspectRatio =
            displayMetrics.widthPixels.toFloat() / displayMetrics.heightPixels
        val size = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                Size(
                    (config.screenshareMaxResolution * aspectRatio).toInt(),
                    config.screenshareMaxResolution
                )
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                Size(
                    config.screenshareMaxResolution,
                    (config.screenshareMaxResolution / aspectRatio).toInt()
                )
            }
            else -> Size(
                config.screenshareMaxResolution,
                config.screenshareMaxResolution
            )
        }
        // Every branch passes through to16Multiple before the size is returned.
        return size.to16Multiple()
    }

    /**
     * Add screen share audio device module to peer connection factory builder
     */
    private fun PeerConnectionFactory.Builder.addScreenshareAudio() = apply {
        // AEC and noise suppressor are disabled for screenshare audio input
        audioDeviceModule = JavaAudioDeviceModule.builder(context)
            .setInputSampleRate(config.screenAudioInputSampleRateHz)
            .setOutputSampleRate(config.audioOutputSampleRateHz)
            .setUseStereoInput(config.screenStereoInput)
            .setUseHardwareNoiseSuppressor(false)
            .setUseHardwareAcousticEchoCanceler(false)
            .createAudioDeviceModule()
        // apply returns the builder, so the caller's chain continues with the encoder and decoder
        // factories.
        setAudioDeviceModule(audioDeviceModule)
    }

    companion object {
        /**
         * The getter builds a tagged tree on each access rather than caching one.
         */
        private val log: Timber.Tree
            get() = Timber.tag("ScreenshareManager")

        /**
         * Return true if screen share audio can be supported,
         * which requires API level 29 (Android 10) and a WebRTC audio device module that records
         * playback audio. The served WebRTC package (io.getstream:stream-webrtc-android) has no
         * playback-capture input, so screen shares carry video only.
         */
        fun isScreenshareAudioSupported() = false
    }
}
