/*
 * Recolours each camera frame on the GPU. Input frames are drawn by an EGL renderer onto a
 * helper's surface texture, and the helper turns each drawn result back into a VideoFrame for the
 * output listener. close stops listening, then frees the helper and the renderer.
 */
package fm.here.webrtc.effects

import fm.here.webrtc.gl.GlCustomDrawer
import org.webrtc.EglBase
import org.webrtc.SurfaceEglRenderer
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoFrame

class ColorMixEffect(eglBase: EglBase): CameraEffect {
    /**
     * The vertex stage passes positions through and applies the frame's texture matrix to the
     * coordinates. The fragment stage's .bgra swizzle swaps red and blue.
     */
    private val glDrawer: GlCustomDrawer = GlCustomDrawer(
        """
    varying vec2 tc;
    
    attribute vec4 in_pos;
    attribute vec4 in_tc;
    
    uniform mat4 tex_mat;
    
    void main() {
        gl_Position = in_pos;
        tc = (tex_mat * in_tc).xy;
    }
""",
        """
    void main() {
        gl_FragColor = sample(tc).bgra;
    }
"""
    )

    private val glRenderer = SurfaceEglRenderer("ColorMixEffect")
    private val outputSurfaceTextureHelper =
        SurfaceTextureHelper.create("ColorMixEffectSurface", eglBase.eglBaseContext)

    init {
        // The renderer must be initialised before it can create its EGL surface on the helper's
        // texture.
        glRenderer.init(eglBase.eglBaseContext, EglBase.CONFIG_RGBA, glDrawer)
        glRenderer.createEglSurface(outputSurfaceTextureHelper.surfaceTexture)
    }

    override fun setMirror(mirror: Boolean) {
        glRenderer.setMirror(mirror)
    }

    override fun onOutputFrameListener(onVideoFrame: (VideoFrame) -> Unit) {
        outputSurfaceTextureHelper.startListening { videoFrame ->
            onVideoFrame(videoFrame)
        }
    }

    override fun onInputFrame(frame: VideoFrame) {
        // The output texture is sized to the rotated dimensions before drawing, so a 640x480 frame
        // rotated 90 degrees renders into a 480x640 buffer.
        outputSurfaceTextureHelper.setTextureSize(frame.rotatedWidth, frame.rotatedHeight)
        glRenderer.onFrame(frame)
    }

    override fun close() {
        outputSurfaceTextureHelper.stopListening()
        outputSurfaceTextureHelper.dispose()
        glRenderer.release()
    }
}
