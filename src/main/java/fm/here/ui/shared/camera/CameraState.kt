package fm.here.ui.shared.camera

import android.net.Uri
import androidx.camera.core.Preview

/**
 * CameraPreview reads hasPermissions from this contract to show the settings prompt, and calls
 * updateSurfaceProvider once per created preview view.
 */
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
    public suspend fun takePhoto(flashMode: FlashMode): Uri

    /** Disposes the camera. */
    public fun dispose()
}
