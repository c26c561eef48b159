/*
 * Implements CameraState with flags fixed at construction and no camera work behind them: starting
 * reports false, taking a photo yields null, and disposal and surface updates do nothing.
 */
package fm.here.ui.shared.camera

import android.net.Uri
import androidx.camera.core.Preview

/**
 * The defaults describe a ready camera with flash and permissions and no capture running. Pass
 * other values to show other states.
 */
data class PreviewCameraState(
    override val ready: Boolean = true,
    override val takingPhoto: Boolean = false,
    override val flashAvailable: Boolean = true,
    override val hasPermissions: Boolean = true,
) : CameraState {

    override suspend fun startCamera(camera: CameraType): Boolean {
        return false
    }

    override fun dispose() = Unit

    override suspend fun takePhoto(flashMode: FlashMode): Uri? {
        return null
    }

    override fun updateSurfaceProvider(provider: Preview.SurfaceProvider) = Unit
}
