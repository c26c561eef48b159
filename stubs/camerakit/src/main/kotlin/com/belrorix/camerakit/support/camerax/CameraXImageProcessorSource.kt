// Stand-in for the Camera Kit lens SDK (com.belrorix.camerakit, not served on Maven Central); only the members this app calls.
package com.belrorix.camerakit.support.camerax

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.belrorix.camerakit.ImageProcessor
import com.belrorix.camerakit.common.Consumer
import java.io.Closeable

/**
 * A camera source on CameraX, bound to [lifecycleOwner]. Without a lens engine there is no
 * rendered output to grab, so photos come straight from CameraX, turned upright and with the
 * preview options (mirroring, centre crop) applied.
 */
class CameraXImageProcessorSource(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
) {
    private var processor: ImageProcessor? = null
    private var camera: Camera? = null
    private var options: Set<ImageProcessor.Input.Option> = emptySet()
    private val imageCapture = ImageCapture.Builder().build()
    private val mainExecutor = ContextCompat.getMainExecutor(context)

    /**
     * Only remembers the processor, and the returned handle clears it only while it is still the
     * current one. Unlike the SDK's source, which connects its camera frames to the processor as
     * an input, nothing here ever feeds the processor.
     */
    fun attach(processor: ImageProcessor): Closeable {
        this.processor = processor
        return Closeable { if (this.processor === processor) this.processor = null }
    }

    /**
     * Binds only an ImageCapture use case, so no preview frames flow anywhere and the options
     * shape only captured photos. The SDK's source instead streams the camera preview into the
     * attached processor.
     */
    fun startPreview(facingFront: Boolean, options: Set<ImageProcessor.Input.Option>) {
        this.options = options
        val selector = if (facingFront) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener({
            val provider = providerFuture.get()
            provider.unbindAll()
            camera = provider.bindToLifecycle(lifecycleOwner, selector, imageCapture)
        }, mainExecutor)
    }

    /** Changes the linear zoom (0 to 1) by [delta]. */
    fun zoomBy(delta: Float) {
        val camera = camera ?: return
        val zoom = camera.cameraInfo.zoomState.value?.linearZoom ?: 0f
        camera.cameraControl.setLinearZoom((zoom + delta).coerceIn(0f, 1f))
    }

    fun takePhoto(onCaptured: Consumer<Bitmap>) {
        imageCapture.takePicture(mainExecutor, object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                val bitmap = image.use { it.toBitmap().transformed(it.imageInfo.rotationDegrees) }
                onCaptured.accept(bitmap)
            }

            override fun onError(exception: ImageCaptureException) {
                Log.e("CameraXImageProcessorSource", "Photo capture failed", exception)
            }
        })
    }

    fun stopPreview() {
        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener({ providerFuture.get().unbindAll() }, mainExecutor)
        camera = null
    }

    private fun Bitmap.transformed(rotationDegrees: Int): Bitmap {
        val crop = options.filterIsInstance<ImageProcessor.Input.Option.Crop.Center>().firstOrNull()
        val upright = rotationDegrees % 180 == 0
        val uprightWidth = if (upright) width else height
        val uprightHeight = if (upright) height else width
        var cropWidth = uprightWidth
        var cropHeight = uprightHeight
        if (crop != null) {
            cropHeight = minOf(uprightHeight, uprightWidth * crop.aspectHeight / crop.aspectWidth)
            cropWidth = minOf(uprightWidth, cropHeight * crop.aspectWidth / crop.aspectHeight)
        }
        val matrix = Matrix().apply {
            postRotate(rotationDegrees.toFloat())
            if (ImageProcessor.Input.Option.MirrorFramesHorizontally in options) postScale(-1f, 1f)
        }
        val rotated = Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
        return Bitmap.createBitmap(
            rotated, (rotated.width - cropWidth) / 2, (rotated.height - cropHeight) / 2, cropWidth, cropHeight,
        )
    }
}
