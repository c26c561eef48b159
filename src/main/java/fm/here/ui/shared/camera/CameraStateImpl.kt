/*
 * Runs a CameraX preview and still capture bound to a lifecycle owner, and exposes Compose state
 * for readiness, flash support, the busy flag and permissions. startCamera builds a Preview and an
 * ImageCapture in a square-viewport use case group, binds them and stores them in cameraInfo.
 * takePhoto reads that stored value, so startCamera must succeed first. The surface provider is
 * kept in state and applied both to a running preview and to each new one, so it may arrive before
 * or after start. A rotation listener keeps capture rotation in step with the device until dispose
 * removes it and unbinds everything.
 */
package fm.here.ui.shared.camera

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Rational
import android.util.Size
import android.view.Surface
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.RotationProvider
import androidx.compose.runtime.mutableStateOf
import androidx.concurrent.futures.await
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import timber.log.Timber

internal class CameraStateImpl(
    private val lifecycleOwner: LifecycleOwner,
    private val context: Context,
    private val maxCaptureSize: Int,
) : CameraState {

    companion object {
        /**
         * The storage write permission is added only on API 28 and lower; newer devices are asked
         * for camera access alone.
         */
        val PERMISSIONS =
            if (Build.VERSION.SDK_INT <= 28)
                listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            else
                listOf(Manifest.permission.CAMERA)

        /**
         * A getter rather than a stored logger, because Timber.tag applies to the next log call
         * only.
         */
        private val log get() = Timber.tag("CameraState")
    }

    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Null while no camera is bound, and ready reports exactly that.
     */
    private val cameraInfo = mutableStateOf<CameraInfo?>(null)
    private val surfaceProvider = mutableStateOf<Preview.SurfaceProvider?>(null)
    private val rotationProvider = RotationProvider(context)
    /**
     * Runs on the main executor and does nothing before a successful start.
     */
    private val rotationListener = RotationProvider.Listener { rotation ->
        cameraInfo.value?.imageCapture?.targetRotation = rotation
    }
    private val takingPhotoState = mutableStateOf(false)
    private val hasPermissionsState = mutableStateOf(false)

    override val ready get() = cameraInfo.value != null
    override val flashAvailable: Boolean get() = cameraInfo.value?.hasFlash == true

    override fun updateSurfaceProvider(provider: Preview.SurfaceProvider) {
        this.surfaceProvider.value = provider
        // Applies at once to a running preview; otherwise the preview built on the next start
        // picks it up.
        cameraInfo.value?.preview?.surfaceProvider = provider
    }

    override suspend fun startCamera(cameraType: CameraType): Boolean {
        // coroutine cancellation is rethrown, timeouts are reported as failures
        val result = try {
            // Clearing first makes ready false during a restart and stops takePhoto from using the
            // old use cases.
            cameraInfo.value = null

            val preview = Preview.Builder().build()
            surfaceProvider.value?.let(preview::setSurfaceProvider)

            val imageCapture = ImageCapture.Builder()
                .setResolutionSelector(
                    ResolutionSelector.Builder()
                        .setResolutionStrategy(ResolutionStrategy(Size(maxCaptureSize, maxCaptureSize),
                            ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER))
                        .build()
                )
                .build()

            val useCaseGroup = UseCaseGroup.Builder()
                .addUseCase(preview)
                .addUseCase(imageCapture)
                .setViewPort(ViewPort.Builder(Rational(1, 1), Surface.ROTATION_0)
                    .setScaleType(ViewPort.FILL_CENTER)
                    .build())
                .build()

            rotationProvider.addListener(ContextCompat.getMainExecutor(context), rotationListener)

            cameraProvider = ProcessCameraProvider.getInstance(context).await()
            // Releases use cases from any earlier start before the new group is bound.
            cameraProvider?.unbindAll()

            val camera = checkNotNull(cameraProvider).bindToLifecycle(
                lifecycleOwner,
                cameraType.cameraSelector,
                useCaseGroup,
            )

            Result.success(
                CameraInfo(
                    preview,
                    imageCapture,
                    camera,
                )
            )
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a CancellationException, so it must be caught first
            // or it would be rethrown below.
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // Returns true only when binding worked, and only then is cameraInfo set.
        return result.onFailure {
            log.w(it, "Failed to startCamera")
            log.e("Failed to startCamera: ${it.message}")
        }.onSuccess {
            log.i("started camera")
            cameraInfo.value = it
        }.isSuccess
    }

    private fun setTakingPhoto(busy: Boolean) {
        takingPhotoState.value = busy
    }

    override val takingPhoto: Boolean get() = takingPhotoState.value

    override suspend fun takePhoto(flashMode: FlashMode): Uri? {
        // coroutine cancellation is rethrown, timeouts are reported as failures
        val result = try {
            setTakingPhoto(true)
            // Throws when no camera is started; the failure is caught below and the method returns
            // null.
            val cameraInfo = this.cameraInfo.value!!
            val imageCapture = cameraInfo.imageCapture
            // Cameras without a flash unit keep their default flash mode.
            if (cameraInfo.hasFlash) { // only set if supported
                imageCapture.flashMode = flashMode.mode
            }
            val outputFileOptions = newOutputFileOptions(context.contentResolver, cameraInfo.isFrontCamera)
            Result.success(imageCapture.takePhoto(context, outputFileOptions))
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            // The rethrow skips the handlers below, so the busy flag is cleared here.
            setTakingPhoto(false)
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        return result.onSuccess {
            setTakingPhoto(false)
            log.i("Photo saved to $it")
        }.onFailure {
            setTakingPhoto(false)
            log.e(it, "Failed to take photo")
        }.getOrNull()
    }

    override var hasPermissions: Boolean
        get() = hasPermissionsState.value
        set(value) {
            hasPermissionsState.value = value
        }

    override fun dispose() {
        rotationProvider.removeListener(rotationListener)
        // The provider stays null until startCamera has obtained it, so disposing before a start
        // only removes the listener.
        if (cameraProvider != null) {
            cameraProvider?.unbindAll()
        }
    }

    /**
     * Holds the bound use cases; flash support and lens facing are read once, when the instance is
     * built.
     */
    private class CameraInfo(
        val preview: Preview,
        val imageCapture: ImageCapture,
        camera: Camera,
    ) {
        val hasFlash = camera.cameraInfo.hasFlashUnit()
        val isFrontCamera = camera.cameraInfo.lensFacing == CameraSelector.LENS_FACING_FRONT
    }
}
