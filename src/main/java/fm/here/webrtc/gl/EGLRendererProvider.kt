/*
 * Keeps, per StreamId, a SurfaceEglRenderer that draws into a caller-supplied SurfaceTexture,
 * together with its GlCustomDrawer, and lets callers resize, switch shaders and release them by
 * id. createSurfaceTextureRenderer fills all three maps; resizeSurface and toggleBackgroundRemoval
 * act on whatever is stored and do nothing for unknown ids. Renderer and drawer are released
 * together, while the texture has its own release call; releaseRenderers clears all three maps.
 */
package fm.here.webrtc.gl

import android.graphics.SurfaceTexture
import fm.here.webrtc.janus.data.StreamId
import org.webrtc.EglBase
import org.webrtc.SurfaceEglRenderer
import timber.log.Timber

class EGLRendererProvider(private val eglBase: EglBase) {

    private val renderers = mutableMapOf<StreamId, SurfaceEglRenderer>()
    private val surfaceTextures = mutableMapOf<StreamId, SurfaceTexture>()
    private val drawers = mutableMapOf<StreamId, GlCustomDrawer>()

    fun createSurfaceTextureRenderer(
        surfaceTexture: SurfaceTexture,
        streamId: StreamId,
        shouldRemoveBackground: Boolean
    ): SurfaceEglRenderer {
        // Creating for an existing id first releases its renderer and drawer, so each id holds at
        // most one of each.
        releaseRenderer(streamId)
        val glDrawer: GlCustomDrawer = if (shouldRemoveBackground) {
            GlCustomDrawer(
                vertexShader = BackgroundRemovalVertexShader,
                fragmentShader = BackgroundRemovalFragmentShader,
            )
        } else {
            GlCustomDrawer(
                vertexShader = VertexShader,
                fragmentShader = FragmentShader,
            )
        }
        val glRenderer = SurfaceEglRenderer(streamId.toString())
        // Only logs, naming the stream and how many renderers are currently held.
        glRenderer.setErrorCallback {
            log.w("glOutOfMemory: failed for $streamId, already created ${renderers.size} renderers")
            log.e("Unable to create renderer, glOutOfMemory")
        }
        glRenderer.init(eglBase.eglBaseContext, EglBase.CONFIG_RGBA, glDrawer)
        glRenderer.createEglSurface(surfaceTexture)

        renderers[streamId] = glRenderer
        drawers[streamId] = glDrawer
        surfaceTextures[streamId] = surfaceTexture
        return glRenderer
    }

    fun ownsSurface(streamId: StreamId, surfaceTexture: SurfaceTexture): Boolean {
        // False when no texture is registered for the id.
        return surfaceTextures[streamId] == surfaceTexture
    }

    fun resizeSurface(streamId: StreamId, width: Int, height: Int) {
        // Non-positive sizes are ignored, which also keeps height from being a zero divisor;
        // 1280x720 gives an aspect ratio of about 1.78.
        if (width <= 0 || height <= 0) {
            return
        }
        surfaceTextures[streamId]?.setDefaultBufferSize(width, height)
        renderers[streamId]?.setLayoutAspectRatio(width / height.toFloat())
    }

    fun toggleBackgroundRemoval(streamId: StreamId, isEnabled: Boolean) {
        if (isEnabled) {
            drawers[streamId]?.updateShaders(
                vertexShader = BackgroundRemovalVertexShader,
                fragmentShader = BackgroundRemovalFragmentShader,
            )
            // In WebRTC's EglRenderer, an aspect ratio of 0 turns cropping off. Disabling sets
            // 1.0, which replaces any ratio resizeSurface set.
            renderers[streamId]?.setLayoutAspectRatio(NO_ASPECT_RATIO)
        } else {
            drawers[streamId]?.updateShaders(
                vertexShader = VertexShader,
                fragmentShader = FragmentShader,
            )
            renderers[streamId]?.setLayoutAspectRatio(1.0f)
        }
    }

    fun releaseRenderer(streamId: StreamId) {
        // The SurfaceTexture stays registered; releaseSurfaceTexture frees it separately.
        renderers.remove(streamId)?.release()
        drawers.remove(streamId)?.release()
    }

    fun releaseSurfaceTexture(streamId: StreamId) {
        surfaceTextures.remove(streamId)?.release()
    }

    fun releaseRenderers() {
        renderers.values.forEach(SurfaceEglRenderer::release)
        renderers.clear()

        drawers.values.forEach(GlCustomDrawer::release)
        drawers.clear()

        surfaceTextures.values.forEach(SurfaceTexture::release)
        surfaceTextures.clear()
    }

    private companion object {
        private val log: Timber.Tree
            get() = Timber.tag("EGLRendererProvider")

        const val NO_ASPECT_RATIO = 0F
    }
}
