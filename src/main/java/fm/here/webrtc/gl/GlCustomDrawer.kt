/*
 * Extends the generic WebRTC drawer so every draw call first turns on standard alpha blending,
 * letting shaders that write alpha leave parts of the frame see-through. EGLRendererProvider swaps
 * its shader sources through updateShaders when background removal is toggled.
 */
package fm.here.webrtc.gl

import android.opengl.GLES20
import android.opengl.GLException
import org.webrtc.AccessibleGlGenericDrawer
import org.webrtc.GlUtil
import timber.log.Timber

/**
 * A [GlGenericDrawer] with replaceable shaders that draws with alpha blending enabled.
 */
class GlCustomDrawer(vertexShader: String, fragmentShader: String) :
    AccessibleGlGenericDrawer(vertexShader, fragmentShader, EmptyShaderCallbacks) {

    fun updateShaders(vertexShader: String, fragmentShader: String) {
        // Identical sources return early, so repeated toggles to the current mode leave the
        // drawer's GL resources untouched. Otherwise release() is called before the new sources
        // are stored.
        if (this.vertexShader == vertexShader && genericFragmentSource == fragmentShader) {
            return
        }
        release()
        this.vertexShader = vertexShader
        genericFragmentSource = fragmentShader
    }

    override fun drawOes(
        oesTextureId: Int,
        texMatrix: FloatArray,
        frameWidth: Int,
        frameHeight: Int,
        viewportX: Int,
        viewportY: Int,
        viewportWidth: Int,
        viewportHeight: Int
    ) {
        enableAlphaBlending()
        // Only the OES path catches GLException: a failed draw is logged and that frame is
        // dropped. Errors from enableAlphaBlending above and from the RGB and YUV draws propagate.
        try {
            super.drawOes(
                oesTextureId,
                texMatrix,
                frameWidth,
                frameHeight,
                viewportX,
                viewportY,
                viewportWidth,
                viewportHeight
            )
        } catch (e: GLException) {
            log.w(e)
            log.e("Failed to draw frame")
        }
    }

    override fun drawRgb(
        textureId: Int,
        texMatrix: FloatArray,
        frameWidth: Int,
        frameHeight: Int,
        viewportX: Int,
        viewportY: Int,
        viewportWidth: Int,
        viewportHeight: Int
    ) {
        enableAlphaBlending()
        super.drawRgb(
            textureId,
            texMatrix,
            frameWidth,
            frameHeight,
            viewportX,
            viewportY,
            viewportWidth,
            viewportHeight
        )
    }

    override fun drawYuv(
        yuvTextures: IntArray,
        texMatrix: FloatArray,
        frameWidth: Int,
        frameHeight: Int,
        viewportX: Int,
        viewportY: Int,
        viewportWidth: Int,
        viewportHeight: Int
    ) {
        enableAlphaBlending()
        super.drawYuv(
            yuvTextures,
            texMatrix,
            frameWidth,
            frameHeight,
            viewportX,
            viewportY,
            viewportWidth,
            viewportHeight
        )
    }

    private fun enableAlphaBlending() {
        // Blending is set on each draw because GL state belongs to the shared context. With this
        // function, a source alpha of 0.25 gives 0.25 times the source colour plus 0.75 times what
        // is already in the target.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GlUtil.checkNoGLES2Error("enableAlphaBlending")
    }

    private companion object {
        private val log: Timber.Tree
            get() = Timber.tag("GlCustomDrawer")
    }
}
