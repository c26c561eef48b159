/*
 * Defines how Compose drives a camera, plus the CameraX helpers an implementation uses.
 * rememberCameraState keeps one CameraStateImpl per context and lifecycle owner and requests the
 * required permissions. It starts the camera only once they are all granted and disposes it when
 * that effect leaves composition. A photo is taken in two steps: newOutputFileOptions builds a
 * MediaStore target, then ImageCapture.takePhoto turns CameraX's callback into a suspending call
 * with a time limit. The extension properties map the app's CameraType and FlashMode values to
 * CameraX selectors and constants.
 */
package fm.here.ui.shared.camera

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

public interface CameraState {
    /** Whether the environment is available or not */
    public val ready: Boolean

    /** Whether some photo taking is currently ongoing or not */
    public val takingPhoto: Boolean

    /** Whether flash is available or not */
    public val flashAvailable: Boolean

    /** Whether camera has all required permissions or not */
    public val hasPermissions: Boolean

    /** Starts the camera. */
    public suspend fun startCamera(camera: CameraType): Boolean

    /** Updates the surfaceProvider that will render the camera preview. */
    public fun updateSurfaceProvider(provider: Preview.SurfaceProvider)

    /** Takes the photo using the provided flash mode and returns its Uri. */
    public suspend fun takePhoto(flashMode: FlashMode): Uri?

    /** Disposes the camera. */
    public fun dispose()
}

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun rememberCameraState(
    cameraType: CameraType,
    maxCaptureSize: Int,
): CameraState {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed only on context and lifecycle owner, so a changed maxCaptureSize alone does not build
    // a new instance.
    val cameraState = remember(context, lifecycleOwner) {
        CameraStateImpl(lifecycleOwner, context, maxCaptureSize)
    }
    val permissionsState = rememberMultiplePermissionsState(CameraStateImpl.PERMISSIONS)

    // Assigned on every recomposition, so the preview's permission notice follows the current
    // grant state.
    cameraState.hasPermissions = permissionsState.allPermissionsGranted

    if (!permissionsState.allPermissionsGranted) {
        // Keyed on the permissions state object, so the request is launched once for that object
        // rather than on every recomposition while access is denied.
        LaunchedEffect(permissionsState) {
            permissionsState.launchMultiplePermissionRequest()
        }
    } else {
        // Keyed on the instance and cameraType: switching camera runs onDispose for the old
        // session before starting with the new type.
        DisposableEffect(cameraState, cameraType) {
            // Runs in the composition's coroutine scope; the Boolean that startCamera returns is
            // ignored.
            scope.launch {
                cameraState.startCamera(cameraType)
            }

            // Also runs if permissions are revoked, because this branch then leaves composition.
            onDispose {
                cameraState.dispose()
            }
        }
    }

    return cameraState
}

internal fun newOutputFileOptions(
    contentResolver: ContentResolver,
    isReversedHorizontal: Boolean,
): ImageCapture.OutputFileOptions {
    val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val contentValues = ContentValues()
    // US locale keeps the digits ASCII whatever the device language; milliseconds separate shots
    // taken within the same second.
    val dateFormatter = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
    val timestamp = dateFormatter.format(System.currentTimeMillis())

    contentValues.apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, timestamp)
        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        // RELATIVE_PATH only exists from API 29. On earlier versions the image goes to
        // MediaStore's default images location.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Here")
        }
    }

    val imageCaptureOptionsBuilder = ImageCapture.OutputFileOptions.Builder(
        contentResolver,
        contentUri,
        contentValues,
    )

    // When isReversedHorizontal is true, CameraX mirrors the saved image left to right.
    return imageCaptureOptionsBuilder.setMetadata(
        ImageCapture.Metadata().apply {
            setReversedHorizontal(isReversedHorizontal)
        }
    ).build()
}

/**
 * Fails with TimeoutCancellationException if neither callback fires within 5000 ms. CameraX errors
 * are rethrown as ImageCaptureException.
 */
internal suspend fun ImageCapture.takePhoto(
    context: Context,
    options: ImageCapture.OutputFileOptions,
): Uri = withTimeout(5000) {
    suspendCancellableCoroutine { cont ->
        takePicture(
            options,
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Callbacks arrive on the main thread through the main executor; savedUri is
                    // asserted non-null here.
                    cont.resume(outputFileResults.savedUri!!)
                }

                override fun onError(exception: ImageCaptureException) {
                    cont.resumeWithException(exception)
                }
            }
        )
    }
}

/**
 * Uses CameraX's default lens for each facing direction.
 */
internal val CameraType.cameraSelector: CameraSelector
    get() = when (this) {
        CameraType.Front -> CameraSelector.DEFAULT_FRONT_CAMERA
        CameraType.Back -> CameraSelector.DEFAULT_BACK_CAMERA
    }

/**
 * Gives a CameraX flash mode constant for use with ImageCapture.
 */
@ImageCapture.FlashMode
internal val FlashMode.mode: Int
    get() = when (this) {
        FlashMode.Auto -> ImageCapture.FLASH_MODE_AUTO
        FlashMode.On -> ImageCapture.FLASH_MODE_ON
        FlashMode.Off -> ImageCapture.FLASH_MODE_OFF
    }
