/*
 * Connects SurfaceTextures to a camera kit session's image processor, as preview output or as
 * input with a given size. Each connection's Closeable is kept so that releaseIOSurfaces can close
 * them all at once. Each set call adds a connection, and earlier ones stay open until released.
 */
package fm.here.media.snap

import android.graphics.SurfaceTexture

import com.belrorix.camerakit.ImageProcessor
import com.belrorix.camerakit.ImageProcessors
import com.belrorix.camerakit.Session

import java.io.Closeable

internal class SnapSurfaceIOImpl(private val cameraKitSession: Session) : SnapSurfaceIO {

    private val closeables = mutableListOf<Closeable>()

    override fun setOutputSurface(surface: SurfaceTexture) {
        val closeable = cameraKitSession.processor.connectOutput(ImageProcessors.outputFrom(surface, ImageProcessor.Output.Purpose.PREVIEW, 0))
        closeables.add(closeable)
    }

    override fun setInputSurface(surface: SurfaceTexture, width: Int, height: Int) {
        val closeable = cameraKitSession.processor.connectInput(
            com.belrorix.camerakit.ImageProcessors.inputFrom(
                surface,
                width,
                height,
                0,
                true,
                DEFAULT_CAMERA_FOV, DEFAULT_CAMERA_FOV)
        )
        closeables.add(closeable)
    }

    override fun releaseIOSurfaces() {
        // Closing ends each processor connection. Clearing the list means a later release closes
        // nothing twice.
        closeables.forEach { it.close() }
        closeables.clear()
    }

    internal fun close() {
        releaseIOSurfaces()
    }

    companion object {
        private const val DEFAULT_CAMERA_FOV = 60f
    }
}
