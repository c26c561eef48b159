/*
 * Routes camera frames through snapSurfaceIO. Each input VideoFrame is drawn by glRenderer, with
 * extra display rotation, into inputSurface. The SurfaceTexture behind inputSurface is
 * snapSurfaceIO's input. snapSurfaceIO writes into the SurfaceTexture of
 * outputSurfaceTextureHelper, which turns what arrives there into VideoFrames for the listener.
 * Both surfaces are sized and handed over on the first input frame, and resized whenever the
 * rotated frame size changes; close tears everything down.
 */
package fm.here.webrtc.effects.snap

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.WindowManager
import androidx.core.content.ContextCompat
import fm.here.media.snap.SnapSurfaceIO
import fm.here.webrtc.effects.CameraEffect
import org.webrtc.EglBase
import org.webrtc.GlRectDrawer
import org.webrtc.RendererCommon
import org.webrtc.SurfaceEglRenderer
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoFrame

class SnapLensEffect(
    private val context: Context,
    private val eglBase: EglBase,
    private val snapSurfaceIO: SnapSurfaceIO
) : CameraEffect {
    /**
     * Rotated size and rotation of the last input frame. Width and height both 0 mean no frame has
     * arrived yet, which triggers the one-time surface handover.
     */
    private var frameHeight = 0

    private var frameRotation = 0

    private var frameWidth = 0

    private val inputSurfaceTexture = SurfaceTexture(0)

    private val outputSurfaceTextureHelper =
        SurfaceTextureHelper.create("snapLensOutput", eglBase.eglBaseContext)

    private val glDrawer: RendererCommon.GlDrawer = GlRectDrawer()

    private val glRenderer = SurfaceEglRenderer("snapLensOutputRenderer")

    private var displayRotation = getDisplayRotation()

    private val inputSurface = Surface(inputSurfaceTexture)

    /**
     * The renderer must own an EGL surface on inputSurface before onInputFrame draws into it.
     */
    init {
        glRenderer.init(eglBase.eglBaseContext, EglBase.CONFIG_RGBA, glDrawer)
        glRenderer.createEglSurface(inputSurface)
    }

    override fun setMirror(mirror: Boolean) {
        glRenderer.setMirror(mirror)
    }

    override fun onOutputFrameListener(onVideoFrame: (VideoFrame) -> Unit) {
        outputSurfaceTextureHelper.startListening { frame -> onVideoFrame(frame) }
    }

    override fun onInputFrame(frame: VideoFrame) {
        // Display rotation is re-read only when the camera rotation changes, not on every frame.
        if (frameRotation != frame.rotation) {
            displayRotation = getDisplayRotation()
            frameRotation = frame.rotation
        }

        // Sizes come from rotatedWidth and rotatedHeight, so a 640x480 buffer with rotation 90
        // sizes both textures to 480x640.
        if (frameWidth != frame.rotatedWidth || frameHeight != frame.rotatedHeight) {
            outputSurfaceTextureHelper.setTextureSize(frame.rotatedWidth, frame.rotatedHeight)
            inputSurfaceTexture.setDefaultBufferSize(frame.rotatedWidth, frame.rotatedHeight)
        }

        if (frameWidth == 0 && frameHeight == 0) {
            inputSurfaceTexture.detachFromGLContext()
            snapSurfaceIO.setInputSurface(
                inputSurfaceTexture, frame.rotatedWidth, frame.rotatedHeight
            )
            snapSurfaceIO.setOutputSurface(outputSurfaceTextureHelper.surfaceTexture)
        }

        // The drawn frame carries the sum of both rotations; for example, display 90 plus frame
        // 270 gives 360. The buffer is the incoming one.
        glRenderer.onFrame(
            VideoFrame(
                frame.buffer,
                displayRotation + frame.rotation,
                frame.timestampNs
            )
        )

        frameWidth = frame.rotatedWidth
        frameHeight = frame.rotatedHeight
        frameRotation = frame.rotation
    }

    override fun close() {
        snapSurfaceIO.releaseIOSurfaces()
        outputSurfaceTextureHelper.stopListening()
        inputSurfaceTexture.release()
        outputSurfaceTextureHelper.dispose()
        glRenderer.release()
        inputSurface.release()
    }

    // Current display rotation in degrees, 0 when it cannot be determined
    private fun getDisplayRotation(): Int {
        return when (ContextCompat.getSystemService(context, WindowManager::class.java)?.defaultDisplay?.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }
}
