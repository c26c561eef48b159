/*
 * Stand-in for the phone's cameras (a device the host, Robolectric, has only as empty shadows): a back and a front
 * camera in the camera service with the characteristics Camera2 clients read, and capture sessions that, while a
 * repeating request runs, deliver frames at 10 fps to the SurfaceTexture behind each of its targets, as the sensor
 * does (the frames carry no picture: the host has no GPU to fill a texture). [install] puts the cameras in;
 * the shadows [CameraSurface] and [CameraSession] go in the test's @Config (graphics mode NATIVE).
 */
package fm.here.stubs.devices

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.StreamConfiguration
import android.hardware.camera2.params.StreamConfigurationDuration
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Handler
import android.util.Range
import android.view.Surface
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowNativeSurface
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

object Cameras {
    /** The sizes each camera streams, largest first (4:3 and 16:9). */
    private val SIZES = listOf(1280 to 720, 960 to 720, 640 to 480, 320 to 240)

    /** Camera "0" faces back (sensor at 90°), "1" faces front (270°), as on most phones. */
    fun install(context: Context) {
        val manager = shadowOf(context.getSystemService(CameraManager::class.java))
        manager.addCamera("0", characteristics(CameraMetadata.LENS_FACING_BACK, 90))
        manager.addCamera("1", characteristics(CameraMetadata.LENS_FACING_FRONT, 270))
    }

    private fun characteristics(facing: Int, orientation: Int): CameraCharacteristics {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, facing)
            set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 1920, 1440))
            set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(30, 30)))
            // The back camera focuses by itself; the front one has a fixed focus.
            val focus = listOfNotNull(
                CameraMetadata.CONTROL_AF_MODE_OFF,
                CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO.takeIf { facing == CameraMetadata.LENS_FACING_BACK },
            )
            set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, focus.toIntArray())
            set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, intArrayOf(CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF))
            set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, intArrayOf(CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF))
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams())
        }
        return characteristics
    }

    /** Output streams for textures (PRIVATE) and YUV at each size, at up to 30 fps. */
    private fun streams(): StreamConfigurationMap {
        val formats = listOf(ImageFormat.PRIVATE, ImageFormat.YUV_420_888)
        val configurations = formats.flatMap { format -> SIZES.map { (w, h) -> StreamConfiguration(format, w, h, false) } }
        val durations = formats.flatMap { format -> SIZES.map { (w, h) -> StreamConfigurationDuration(format, w, h, 33_333_333L) } }
        val none = ClassParameter.from(Array<StreamConfiguration>::class.java, null)
        val noDurations = ClassParameter.from(Array<StreamConfigurationDuration>::class.java, null)
        return ReflectionHelpers.callConstructor(
            StreamConfigurationMap::class.java,
            ClassParameter.from(Array<StreamConfiguration>::class.java, configurations.toTypedArray()),
            ClassParameter.from(Array<StreamConfigurationDuration>::class.java, durations.toTypedArray()),
            ClassParameter.from(Array<StreamConfigurationDuration>::class.java, emptyArray<StreamConfigurationDuration>()),
            none, noDurations, noDurations,
            none, noDurations, noDurations,
            none, noDurations, noDurations,
            none, noDurations, noDurations,
            ClassParameter.from(Array<android.hardware.camera2.params.HighSpeedVideoConfiguration>::class.java, null),
            ClassParameter.from(android.hardware.camera2.params.ReprocessFormatsMap::class.java, null),
            ClassParameter.from(Boolean::class.javaPrimitiveType, false),
        )
    }

    /** The texture each Surface made from one feeds (the buffer queue between a camera and its consumer). */
    internal val textures: MutableMap<Surface, WeakReference<SurfaceTexture>> = Collections.synchronizedMap(WeakHashMap())

    /** The sensor's clock. */
    internal val sensor = Executors.newSingleThreadScheduledExecutor { Thread(it, "camera-sensor").apply { isDaemon = true } }
}

/** A Surface remembers the SurfaceTexture it was made from, so the camera can queue frames to it. */
@Implements(value = Surface::class, isInAndroidSdk = false)
class CameraSurface : ShadowNativeSurface() {
    @RealObject
    private lateinit var surface: Surface

    @Implementation
    protected fun __constructor__(texture: SurfaceTexture) {
        Shadow.invokeConstructor(Surface::class.java, surface, ClassParameter.from(SurfaceTexture::class.java, texture))
        Cameras.textures[surface] = WeakReference(texture)
    }
}

/** A capture session whose repeating request fills its targets with frames until it is stopped or closed. */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
class CameraSession : ShadowCameraCaptureSessionImpl() {
    private var frames: ScheduledFuture<*>? = null

    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        frames?.cancel(false)
        val targets = request.targets.mapNotNull { Cameras.textures[it] }
        frames = Cameras.sensor.scheduleWithFixedDelay({ targets.forEach(::queueFrame) }, 0, 100, TimeUnit.MILLISECONDS)
        return super.setRepeatingRequest(request, callback, handler)
    }

    @Implementation
    protected fun stopRepeating() {
        frames?.cancel(false)
    }

    @Implementation
    protected fun abortCaptures() {
        frames?.cancel(false)
    }

    @Implementation
    override fun close() {
        frames?.cancel(false)
        super.close()
    }

    /** A frame is in [texture]'s queue: its consumer hears it on the handler it chose. */
    private fun queueFrame(texture: WeakReference<SurfaceTexture>) {
        if (texture.get() == null) return
        ReflectionHelpers.callStaticMethod<Unit>(
            SurfaceTexture::class.java,
            "postEventFromNative",
            ClassParameter.from(WeakReference::class.java, texture),
        )
    }
}
