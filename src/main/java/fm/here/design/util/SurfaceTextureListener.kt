/*
 * Adapts TextureView.SurfaceTextureListener to settable lambdas. surfaceReady, surfaceUpdated and
 * surfaceDestroyed each store a handler, replacing any earlier one, and the matching framework
 * callback passes the surface to it. Handlers are read when the callback fires, so one set after
 * attaching the listener still runs.
 */
package fm.here.design.util

import android.graphics.SurfaceTexture
import android.view.TextureView

class SurfaceTextureListener : TextureView.SurfaceTextureListener {
  private var onSurfaceTextureAvailable: (SurfaceTexture) -> Unit = { }
  private var onSurfaceTextureUpdatedInner: (SurfaceTexture) -> Unit = { }
  /**
   * The default of true lets TextureView release the surface itself.
   */
  private var onSurfaceTextureDestroyedInner: (SurfaceTexture) -> Boolean = { true }

  fun surfaceReady(block: (SurfaceTexture) -> Unit) {
    onSurfaceTextureAvailable = block
  }

  fun surfaceUpdated(block: (SurfaceTexture) -> Unit) {
    onSurfaceTextureUpdatedInner = block
  }
  fun surfaceDestroyed(block: (SurfaceTexture) -> Boolean) {
    onSurfaceTextureDestroyedInner = block
  }

  override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
    onSurfaceTextureAvailable.invoke(surface)
  }

  override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
  }

  override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
    return onSurfaceTextureDestroyedInner.invoke(surface)
  }

  override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    onSurfaceTextureUpdatedInner.invoke(surface)
  }
}
