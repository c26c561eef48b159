/*
 * Picks a camera enumerator once at construction and uses it both to report whether any
 * front-facing camera exists and to build a capturer for the first device whose facing matches the
 * request.
 */
package fm.here.webrtc.rtc.media

import android.content.Context
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer

class CameraCapturerFactory(private val context: Context) {
    private val cameraEnumerator: CameraEnumerator

    init {
        // Camera2 is used whenever the device supports it; otherwise the Camera1 enumerator is
        // built with true passed to its constructor.
        cameraEnumerator = if (Camera2Enumerator.isSupported(context)) {
            Camera2Enumerator(context)
        } else {
            Camera1Enumerator(true)
        }
    }

    fun hasFrontFacingCamera(): Boolean =
        cameraEnumerator.deviceNames.any { deviceName ->
            cameraEnumerator.isFrontFacing(deviceName)
        }

    /**
     * Returns null when no device has the requested facing; the capturer is created without an
     * event handler.
     */
    fun createCameraCapturer(isFrontFacing: Boolean): CameraVideoCapturer? =
        cameraEnumerator.deviceNames
            .firstOrNull { deviceName -> cameraEnumerator.isFrontFacing(deviceName) == isFrontFacing }
            ?.let { deviceName -> cameraEnumerator.createCapturer(deviceName, null) }
}
