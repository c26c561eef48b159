/*
 * Stand-in for the phone's cameras (a device the host, Robolectric, has only as empty shadows): a back and a front
 * camera in the camera service with the characteristics Camera2 clients read, and capture sessions that, while a
 * repeating request runs, deliver frames at 10 fps to the SurfaceTexture behind each of its targets, as the sensor
 * does (the frames carry no picture: the host has no GPU to fill a texture); a capture delivers a still to each JPEG
 * reader among its targets (a JPEG of the picture set before them, [Cameras.picture], or of the plain frame the
 * sensor sees), and each exposure is reported to the request's callback. The screen's renderer gives a TextureView
 * on the screen its SurfaceTexture. [install] puts the cameras in; the shadows [CameraSurface], [CameraSession],
 * [CameraReader] and [ScreenTexture] go in the test's @Config (graphics mode NATIVE).
 */
package fm.here.stubs.devices

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.params.StreamConfiguration
import android.hardware.camera2.params.StreamConfigurationDuration
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.util.Range
import android.view.Surface
import android.view.TextureView
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowNativeImageReader
import org.robolectric.shadows.ShadowNativeSurface
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

object Cameras {
    /** The sizes each camera streams, largest first (4:3 and 16:9). */
    private val SIZES = listOf(1280 to 720, 960 to 720, 640 to 480, 320 to 240)

    /** HAL_PIXEL_FORMAT_BLOB: how the camera service lists JPEG streams. */
    private const val BLOB = 0x21

    /** The picture both cameras see (null: the plain frame); their stills are it at the capture's size. */
    @Volatile
    var picture: Bitmap? = null

    /** Camera "0" faces back (sensor at 90°), "1" faces front (270°), as on most phones; they see the plain frame. */
    fun install(context: Context) {
        picture = null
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

    /** Output streams for textures (PRIVATE), YUV and JPEG (the HAL's BLOB) at each size, at up to 30 fps. */
    private fun streams(): StreamConfigurationMap {
        val formats = listOf(ImageFormat.PRIVATE, ImageFormat.YUV_420_888, BLOB)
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

    /** A Surface on a texture is valid until it is released (the host keeps no native queue behind it). */
    @Implementation
    protected fun isValid(): Boolean = surface in Cameras.textures || reflector(Valid::class.java, surface).isValid()

    @Implementation
    override fun release() {
        Cameras.textures.remove(surface)
        super.release()
    }

    @ForType(Surface::class)
    private interface Valid {
        @Direct
        fun isValid(): Boolean
    }
}

/**
 * A capture session: its repeating request fills its targets with frames until it is stopped or closed, a capture
 * exposes once, and each exposure is reported to the request's callback with its sensor timestamp.
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
class CameraSession : ShadowCameraCaptureSessionImpl() {
    @RealObject
    private lateinit var session: CameraCaptureSession

    private var frames: ScheduledFuture<*>? = null
    private val frameNumber = AtomicLong()

    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        repeat(request, callback) { handler?.post(it) ?: it.run() }
        return super.setRepeatingRequest(request, callback, handler)
    }

    @Implementation
    override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int {
        repeat(request, callback, executor)
        return super.setSingleRepeatingRequest(request, executor, callback)
    }

    @Implementation
    protected fun captureBurstRequests(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int {
        requests.forEach { Cameras.sensor.execute { expose(it, callback, executor) } }
        return 1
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

    private fun repeat(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, executor: Executor) {
        frames?.cancel(false)
        frames = Cameras.sensor.scheduleWithFixedDelay({ expose(request, callback, executor) }, 0, 100, TimeUnit.MILLISECONDS)
    }

    /**
     * One exposure for [request]: a texture among its targets gets a frame and a JPEG reader a still picture (of
     * what the camera sees); then the callback hears that it started and its result.
     */
    private fun expose(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, executor: Executor) {
        val time = System.nanoTime()
        val frame = frameNumber.incrementAndGet()
        request.targets.forEach { target ->
            Cameras.textures[target]?.let(::queueFrame)
            ReflectionHelpers.callInstanceMethod<ImageReader?>(Shadow.extract(target), "getContainerImageReader")
                ?.takeIf { it.imageFormat == ImageFormat.JPEG }?.let { Shadow.extract<CameraReader>(it).deliver(time, request) }
        }
        callback ?: return
        val result = TotalCaptureResultBuilder.newBuilder().set(CaptureResult.SENSOR_TIMESTAMP, time).build()
        ReflectionHelpers.setField(result, "mRequest", request)
        ReflectionHelpers.setField(result, "mFrameNumber", frame)
        executor.execute {
            callback.onCaptureStarted(session, request, time, frame)
            callback.onCaptureCompleted(session, request, result)
        }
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

/** An ImageReader also hands out the stills a camera delivers to its Surface (the host's readers take no JPEG). */
@Implements(value = ImageReader::class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
class CameraReader : ShadowNativeImageReader() {
    @RealObject
    private lateinit var reader: ImageReader

    private val stills = ConcurrentLinkedQueue<Image>()

    /** A still taken at [time] for [request] is in the reader's queue: its listener hears it. */
    fun deliver(time: Long, request: CaptureRequest) {
        stills += Still(reader, time, request.get(CaptureRequest.JPEG_ORIENTATION) ?: 0)
        ReflectionHelpers.callStaticMethod<Unit>(ImageReader::class.java, "postEventFromNative", ClassParameter.from(Any::class.java, WeakReference(reader)))
    }

    @Implementation
    protected fun acquireNextImage(): Image? = stills.poll() ?: reflector(Reader::class.java, reader).acquireNextImage()

    @Implementation
    protected fun acquireLatestImage(): Image? =
        generateSequence { stills.poll() }.lastOrNull() ?: reflector(Reader::class.java, reader).acquireLatestImage()

    @ForType(ImageReader::class)
    private interface Reader {
        @Direct
        fun acquireNextImage(): Image?

        @Direct
        fun acquireLatestImage(): Image?
    }

    /**
     * A JPEG still of the reader's size: the picture the cameras see, or the plain frame the sensor sees. The camera
     * turns it upright for the request's JPEG orientation [turn] (it may turn the data instead of tagging the EXIF).
     */
    private class Still(private val reader: ImageReader, private val time: Long, turn: Int) : Image() {
        private val jpeg = ByteArrayOutputStream().also { out ->
            val (width, height) = if (turn % 180 == 0) reader.width to reader.height else reader.height to reader.width
            (Cameras.picture?.let { Bitmap.createScaledBitmap(it, width, height, true) }
                ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) })
                .compress(Bitmap.CompressFormat.JPEG, 90, out)
        }.toByteArray()

        init {
            mIsImageValid = true
        }

        override fun getFormat() = ImageFormat.JPEG
        override fun getWidth() = reader.width
        override fun getHeight() = reader.height
        override fun getTimestamp() = time
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
        })

        override fun close() {
            mIsImageValid = false
        }
    }
}

/**
 * The screen's renderer (the host has no GPU) for a TextureView: once laid out on the screen it gets its
 * SurfaceTexture, as a phone's renderer gives it at its first frame, and each frame that comes in is shown.
 */
@Implements(TextureView::class)
class ScreenTexture : ShadowTextureView() {
    @RealObject
    private lateinit var view: TextureView

    @Implementation
    protected fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        if (view.surfaceTexture != null || !view.isAttachedToWindow) {
            return reflector(Texture::class.java, view).onSizeChanged(width, height, oldWidth, oldHeight)
        }
        val texture = SurfaceTexture(false).apply { setDefaultBufferSize(width, height) }
        ReflectionHelpers.setField(view, "mSurface", texture)
        texture.setOnFrameAvailableListener({ view.surfaceTextureListener?.onSurfaceTextureUpdated(it) }, view.handler)
        view.surfaceTextureListener?.onSurfaceTextureAvailable(texture, width, height)
    }

    @ForType(TextureView::class)
    private interface Texture {
        @Direct
        fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int)
    }
}
