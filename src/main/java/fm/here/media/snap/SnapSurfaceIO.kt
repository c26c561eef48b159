/*
 * Sets the input and output surface textures for camera frames and releases them.
 */
package fm.here.media.snap

import android.graphics.SurfaceTexture

interface SnapSurfaceIO {

    fun setInputSurface(surface: SurfaceTexture, width: Int, height: Int)

    fun setOutputSurface(surface: SurfaceTexture)

    fun releaseIOSurfaces()
}
