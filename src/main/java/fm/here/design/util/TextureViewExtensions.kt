/*
 * Builds a SurfaceTextureListener by running init on a fresh instance and installs it on the
 * TextureView; applyListener returns the view for chaining.
 */
package fm.here.design.util

import android.view.TextureView

fun TextureView.listener(init: SurfaceTextureListener.() -> Unit) {
    val listener = SurfaceTextureListener()
    listener.init()
    surfaceTextureListener = listener
}

fun TextureView.applyListener(init: SurfaceTextureListener.() -> Unit): TextureView {
    listener(init)
    return this
}
