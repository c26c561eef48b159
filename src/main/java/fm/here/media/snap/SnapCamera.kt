/*
 * Wires a camera source into a camera kit session and drives preview, capture and teardown.
 * startCamera attaches the source once, marks the lifecycle resumed and starts mirrored preview,
 * while stopCamera stops preview and drops the lifecycle back to created. Every connection opened
 * along the way is kept in closeables, so close can release them and then destroy the lifecycle.
 */
package fm.here.media.snap

import android.view.Surface

import com.belrorix.camerakit.ImageProcessor
import com.belrorix.camerakit.ImageProcessors
import com.belrorix.camerakit.Session
import com.belrorix.camerakit.support.camerax.CameraXImageProcessorSource

import android.graphics.Bitmap

import java.io.Closeable

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

class SnapCamera(
    private val snapLifecycleOwner: SnapLifecycleOwner,
    private val cameraKitSession: Session,
    private val cameraSource: CameraXImageProcessorSource,
) {
    /**
     * Guards attach, so a startCamera after stopCamera reuses the existing connection.
     */
    private var isAttached = false
    private val closeables = mutableListOf<Closeable>()

    fun setOutputSurface(surface: Surface) {
        val output = ImageProcessors.outputFrom(
            surface,
            ImageProcessor.Output.Purpose.PREVIEW,
            0
        )

        closeables += cameraKitSession.processor.connectOutput(output)
    }

    fun startCamera() {
        if (!isAttached) {
            closeables += cameraSource.attach(cameraKitSession.processor)
            isAttached = true
        }

        snapLifecycleOwner.doOnResume()

        cameraSource.startPreview(
            true,
            setOf(
                ImageProcessor.Input.Option.MirrorFramesHorizontally,
                ImageProcessor.Input.Option.Crop.Center(1, 1),
            )
        )
        cameraSource.zoomBy(0.1f)
    }

    /**
     * Suspends until the source's callback delivers the bitmap.
     */
    suspend fun takePhoto(): Bitmap = suspendCancellableCoroutine { continuation ->
        cameraSource.takePhoto { image ->
            continuation.resume(image)
        }
    }

    fun stopCamera() {
        cameraSource.stopPreview()
        snapLifecycleOwner.doOnStop()
    }

    internal fun close() {
        cameraSource.stopPreview()

        closeables.forEach(Closeable::close)
        // Cleared so that a second close does not close the same handles again.
        closeables.clear()

        snapLifecycleOwner.doOnDestroy()
    }
}
