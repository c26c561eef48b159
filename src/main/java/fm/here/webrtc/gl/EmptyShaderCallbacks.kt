/*
 * Supplies shader callbacks that set nothing, so GlCustomDrawer adds no per-frame uniforms beyond
 * what its base drawer sets itself.
 */
package fm.here.webrtc.gl

import org.webrtc.AccessibleGlGenericDrawer
import org.webrtc.GlShader

// Shader callbacks that do nothing
object EmptyShaderCallbacks : AccessibleGlGenericDrawer.ShaderCallbacks {
    override fun onNewShader(glShader: GlShader) = Unit

    override fun onPrepareShader(
        glShader: GlShader,
        texMatrix: FloatArray,
        frameWidth: Int,
        frameHeight: Int,
        viewPortHeight: Int,
        viewPortWidth: Int
    ) = Unit
}
