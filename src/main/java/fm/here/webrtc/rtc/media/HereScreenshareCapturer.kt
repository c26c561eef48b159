/*
 * Captures the screen through a MediaProjection obtained from the permission result intent,
 * rendering into a virtual display whose surface is backed by the SurfaceTextureHelper texture,
 * and passes each resulting frame to the capturer observer. startCapture stores the size, observer
 * and helper, registers the projection callback and creates the display; changeCaptureFormat later
 * resizes it; stopCapture tears everything down on the helper's thread. After dispose, every
 * public capture method throws. The same projection also supplies an audio playback capture
 * configuration.
 */
package fm.here.webrtc.rtc.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.AudioAttributes
import android.media.AudioPlaybackCaptureConfiguration
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.view.Surface
import androidx.annotation.RequiresApi
import androidx.core.content.getSystemService
import org.webrtc.CapturerObserver
import org.webrtc.SurfaceTextureHelper
import org.webrtc.ThreadUtils
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import timber.log.Timber

internal class HereScreenshareCapturer(
    context: Context,
    screenshareIntent: Intent,
    private val onStopped: () -> Unit = {}
) :
    VideoSink {
    // Obtained once in init and shared by every virtual display and the audio configuration;
    // stopCapture stops it.
    private val mediaProjection: MediaProjection

    // Set only by dispose; it silences the stop callback and makes startCapture, stopCapture and
    // changeCaptureFormat throw.
    private var isDisposed: Boolean = false
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var capturerObserver: CapturerObserver? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var width: Int = 0
    private var height: Int = 0

    init {
        val mediaProjectionManager =
            checkNotNull(context.getSystemService<MediaProjectionManager>())
        // checkNotNull throws IllegalStateException with this message when the manager returns no
        // projection for the intent.
        mediaProjection = checkNotNull(
            mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, screenshareIntent)
        ) { "Screen capture permission was not granted" }
    }

    // Invoked when the projection ends; onStopped is reported only while the capturer is not
    // disposed.
    private val mediaProjectionCallback = object : MediaProjection.Callback() {
        override fun onStop() {
            if (!isDisposed) {
                onStopped()
            }
        }
    }

    fun startCapture(
        width: Int,
        height: Int,
        capturerObserver: CapturerObserver?,
        surfaceTextureHelper: SurfaceTextureHelper?
    ) {
        checkNotDisposed()

        this.width = width
        this.height = height
        this.capturerObserver = capturerObserver
        this.surfaceTextureHelper = surfaceTextureHelper

        mediaProjection.registerCallback(mediaProjectionCallback, surfaceTextureHelper?.handler)
        // The display is created first, then the observer is told the start succeeded, and only
        // then does the helper begin delivering frames to onFrame.
        updateVirtualDisplay()
        capturerObserver?.onCapturerStarted(true)
        surfaceTextureHelper?.startListening(this)
    }

    fun stopCapture() {
        checkNotDisposed()

        // Teardown runs on the helper's handler thread and blocks the caller until it finishes, so
        // it cannot interleave with frame delivery or a display update on that thread.
        ThreadUtils.invokeAtFrontUninterruptibly(surfaceTextureHelper?.handler) {
            surfaceTextureHelper?.stopListening()
            capturerObserver?.onCapturerStopped()

            virtualDisplay?.let {
                it.release()
                virtualDisplay = null
            }

            // The callback is unregistered before stopping, so this deliberate stop does not reach
            // onStopped.
            mediaProjection.unregisterCallback(mediaProjectionCallback)
            mediaProjection.stop()
        }
    }

    fun changeCaptureFormat(width: Int, height: Int) {
        checkNotDisposed()

        this.width = width
        this.height = height

        // Before startCapture or after stopCapture no display exists, so only the new size is
        // stored for the next start.
        if (virtualDisplay == null) {
            return
        }

        ThreadUtils.invokeAtFrontUninterruptibly(surfaceTextureHelper?.handler) { updateVirtualDisplay() }
    }

    // Lets audio played with media, game or unknown usage be captured through the same projection;
    // requires Android Q.
    @RequiresApi(Build.VERSION_CODES.Q)
    fun getAudioCaptureConfiguration(): AudioPlaybackCaptureConfiguration {
        return AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
            .addMatchingUsage(AudioAttributes.USAGE_GAME)
            .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
            .build()
    }

    // Only sets the flag; it neither stops the projection nor releases the display.
    fun dispose() {
        isDisposed = true
    }

    // A new virtual display is created on the first call. On Android S and above, later
    // capture format changes resize the existing display and set its surface again; older
    // versions release and re-create the display.
    private fun updateVirtualDisplay() {
        surfaceTextureHelper?.setTextureSize(width, height)
        if (virtualDisplay == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            createVirtualDisplay()
        } else { // Resize and setSurface on existing virtual display if API is S and above
            virtualDisplay?.let {
                it.resize(width, height, VIRTUAL_DISPLAY_DPI)
                val previousSurface = it.surface
                // The old surface is released only after the new one is attached, so the display
                // never points at a released surface.
                it.setSurface(Surface(surfaceTextureHelper?.surfaceTexture))
                previousSurface?.release()
            }
        }
    }

    // Called by the helper for each texture frame; frames are dropped when no observer was given.
    override fun onFrame(frame: VideoFrame) {
        capturerObserver?.onFrameCaptured(frame)
    }

    private fun checkNotDisposed() {
        if (isDisposed) {
            throw RuntimeException("capturer is disposed.")
        }
    }

    private fun createVirtualDisplay() {
        // Releasing any existing display first means that on versions below S each size change
        // replaces the display instead of leaving the old one alive.
        virtualDisplay?.release()
        virtualDisplay = mediaProjection.createVirtualDisplay(
            "Here_ScreenCapture",
            width,
            height,
            VIRTUAL_DISPLAY_DPI,
            DISPLAY_FLAGS,
            Surface(surfaceTextureHelper?.surfaceTexture),
            null,
            null
        )
    }

    companion object {
        // Flags for the virtual display: public and presentation.
        private const val DISPLAY_FLAGS =
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC or DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION
        // DPI for VirtualDisplay.
        private const val VIRTUAL_DISPLAY_DPI = 400

        private val log get() = Timber.tag("HereScreenshareCapturer")
    }
}
