/*
 * Drives a local preview in which a WebRTC camera capturer feeds frames into a mirrored
 * SurfaceViewRenderer and a polling AudioRecord loop measures microphone peak level, with both
 * reported through one StateFlow. createCameraView must run before setCameraEnabled(true), because
 * capture needs the renderer and EGL context it creates. Camera and microphone each keep a
 * generation counter. Callbacks and loop iterations compare the generation they captured with the
 * current one and do nothing once a stop or restart has raised it. Callbacks from capture threads
 * are posted to the main-thread scope before they touch state, and close() turns later enable
 * calls into no-ops.
 */
package fm.here.webrtc

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.view.View
import androidx.core.content.ContextCompat
import fm.here.webrtc.rtc.WebRtcLoader
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.CapturerObserver
import org.webrtc.EglBase
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoFrame

/**
 * Local camera and microphone preview backed by WebRTC capture.
 */
class MediaPreviewImpl(
    private val context: Context,
    private val loader: WebRtcLoader,
) : MediaPreview {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Main.immediate runs
     * launched work at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val mutableState = MutableStateFlow(MediaPreview.State())

    override val state: StateFlow<MediaPreview.State> = mutableState.asStateFlow()

    private var renderer: SurfaceViewRenderer? = null
    private var egl: EglBase? = null
    private var capturer: CameraVideoCapturer? = null
    private var helper: SurfaceTextureHelper? = null
    private var micJob: Job? = null
    /**
     * Raised on every camera start and every stopCamera. For example, a start sets it to 1 and a
     * stop raises it to 2, so a late callback carrying 1 is ignored.
     */
    private var cameraGeneration = 0L
    private var micGeneration = 0L
    private var closed = false

    /**
     * Any running capturer is stopped first because its observer targets the old renderer, then it
     * is restarted against the new one. If setup fails, the restart finds no renderer and reports
     * a camera failure.
     */
    override fun createCameraView(context: Context): View {
        check(!closed)
        val restartCamera = capturer != null
        if (restartCamera) stopCamera()
        renderer?.release()
        renderer = null
        egl?.release()
        egl = null
        val surfaceView = SurfaceViewRenderer(context)
        try {
            check(loader.isInitialized)
            val base = EglBase.create()
            egl = base
            surfaceView.init(base.eglBaseContext, null)
            surfaceView.setMirror(true)
            renderer = surfaceView
        } catch (_: Exception) {
            surfaceView.release()
            egl?.release()
            egl = null
            mutableState.update { it.copy(cameraError = true) }
        }
        if (restartCamera) setCameraEnabled(true)
        return surfaceView
    }

    /**
     * Disabling always stops the camera, while enabling does nothing if a capturer already exists.
     */
    override fun setCameraEnabled(enabled: Boolean) {
        if (closed) return
        if (!enabled) {
            stopCamera()
            return
        }
        if (capturer != null) return
        // Every callback of this capture session captures this value, so a session that was
        // stopped or replaced cannot change state.
        val generation = ++cameraGeneration
        try {
            check(hasPermission(Manifest.permission.CAMERA))
            val targetRenderer = checkNotNull(renderer)
            val base = checkNotNull(egl)
            // Camera1Enumerator(true) asks for texture capture, which matches the
            // SurfaceTextureHelper used below.
            val enumerator: CameraEnumerator = if (Camera2Enumerator.isSupported(context)) {
                Camera2Enumerator(context)
            } else {
                Camera1Enumerator(true)
            }
            // Prefers the front camera, falls back to the first device, and throws into the catch
            // block when there are none.
            val cameraName = enumerator.deviceNames.firstOrNull { enumerator.isFrontFacing(it) }
                ?: enumerator.deviceNames.firstOrNull()
                ?: error("No camera")
            targetRenderer.setMirror(enumerator.isFrontFacing(cameraName))
            val events = object : CameraVideoCapturer.CameraEventsHandler {
                // Errors, disconnects and freezes all tear the session down through cameraFailed.
                override fun onCameraError(errorDescription: String) = cameraFailed(generation)
                override fun onCameraDisconnected() = cameraFailed(generation)
                override fun onCameraFreezed(errorDescription: String) = cameraFailed(generation)
                override fun onCameraOpening(cameraName: String) {}
                override fun onFirstFrameAvailable() {
                    // Only the first delivered frame marks the camera as on.
                    scope.launch {
                        if (generation == cameraGeneration) {
                            mutableState.update { it.copy(cameraOn = true) }
                        }
                    }
                }
                override fun onCameraClosed() {}
            }
            val newCapturer = checkNotNull(enumerator.createCapturer(cameraName, events))
            // Stored before initialization so that cameraFailed's stopCamera can dispose a
            // capturer whose setup threw partway through.
            capturer = newCapturer
            val newHelper = checkNotNull(SurfaceTextureHelper.create("device-preview", base.eglBaseContext))
            helper = newHelper
            newCapturer.initialize(newHelper, context, object : CapturerObserver {
                override fun onCapturerStarted(success: Boolean) {
                    if (!success) cameraFailed(generation)
                }
                override fun onCapturerStopped() {}
                override fun onFrameCaptured(frame: VideoFrame) {
                    targetRenderer.onFrame(frame)
                }
            })
            // Clears any earlier error only once setup has got this far.
            mutableState.update { it.copy(cameraError = false) }
            newCapturer.startCapture(640, 480, 24)
        } catch (_: Exception) {
            cameraFailed(generation)
        }
    }

    /**
     * May be called from camera threads, so the work is posted to the scope. When called from the
     * catch in setCameraEnabled the generation still matches, so partial setup is disposed.
     */
    private fun cameraFailed(generation: Long) {
        scope.launch {
            if (generation == cameraGeneration) {
                stopCamera()
                mutableState.update { it.copy(cameraError = true) }
            }
        }
    }

    /**
     * Does nothing without a capturer. It reads the generation without raising it, so a stop that
     * happens during the switch discards the result.
     */
    override fun switchCamera() {
        val generation = cameraGeneration
        capturer?.switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                scope.launch {
                    if (generation == cameraGeneration) renderer?.setMirror(isFrontCamera)
                }
            }
            override fun onCameraSwitchError(errorDescription: String) {
                scope.launch {
                    if (generation == cameraGeneration) mutableState.update { it.copy(cameraError = true) }
                }
            }
        })
    }

    /**
     * Every call that gets past the guards raises the generation, cancels the previous loop and
     * resets state. Because microphoneOn only becomes true after the first read, a second enable
     * before that point restarts the loop.
     */
    override fun setMicrophoneEnabled(enabled: Boolean) {
        if (closed) return
        if (enabled && state.value.microphoneOn) return
        val generation = ++micGeneration
        val previous = micJob
        previous?.cancel()
        mutableState.update { it.copy(microphoneOn = false, level = 0f, microphoneError = false) }
        if (!enabled) return
        micJob = scope.launch {
            // Waits for the old loop's finally block, so its AudioRecord is released before a new
            // one is opened.
            previous?.join()
            if (generation != micGeneration) return@launch
            if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
                mutableState.update { it.copy(microphoneError = true) }
                return@launch
            }
            try {
                withContext(Dispatchers.IO) {
                    var record: AudioRecord? = null
                    try {
                        // getMinBufferSize returns a negative error code on failure, which the
                        // check turns into an exception.
                        val minimum = AudioRecord.getMinBufferSize(16_000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                        check(minimum > 0)
                        record = AudioRecord(
                            MediaRecorder.AudioSource.VOICE_RECOGNITION,
                            16_000,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            maxOf(minimum, 3200),
                        )
                        check(record.state == AudioRecord.STATE_INITIALIZED)
                        record.startRecording()
                        check(record.recordingState == AudioRecord.RECORDSTATE_RECORDING)
                        // 800 samples hold 50 ms at 16 kHz, which matches the delay(50) between
                        // reads.
                        val buffer = ShortArray(800)
                        while (isActive) {
                            // A non-blocking read may return 0 samples, and negative values are
                            // error codes that end the loop through the check.
                            val count = record.read(buffer, 0, buffer.size, AudioRecord.READ_NON_BLOCKING)
                            check(count >= 0)
                            // With no samples the peak is 0. A sample of -16384 gives a level of
                            // 0.5, and -32768 gives exactly 1.0.
                            val peak = (0 until count).maxOfOrNull { abs(buffer[it].toInt()) } ?: 0
                            val level = (peak / 32_768f).coerceIn(0f, 1f)
                            // The generation is checked again on the main thread, because stop()
                            // may have raised it while the read was in progress.
                            withContext(Dispatchers.Main.immediate) {
                                if (generation == micGeneration) {
                                    mutableState.update { it.copy(microphoneOn = true, level = level) }
                                }
                            }
                            delay(50)
                        }
                    } finally {
                        // Runs on cancellation as well as on error. It stops the recorder only if
                        // it is still recording, then always releases it.
                        record?.let { recorder ->
                            if (recorder.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                                runCatching { recorder.stop() }
                            }
                            recorder.release()
                        }
                    }
                }
            } catch (error: CancellationException) {
                // Rethrown so that cancellation is not reported as a microphone error.
                throw error
            } catch (_: Exception) {
                if (generation == micGeneration) {
                    mutableState.update { it.copy(microphoneOn = false, level = 0f, microphoneError = true) }
                }
            }
        }
    }

    private fun stopCamera() {
        // Raised before teardown, so camera callbacks that are still queued find a newer
        // generation and do nothing.
        cameraGeneration += 1
        capturer?.let {
            // Each call is wrapped separately, so a failing stop still lets dispose and the
            // remaining cleanup run.
            runCatching { it.stopCapture() }
            runCatching { it.dispose() }
        }
        capturer = null
        helper?.dispose()
        helper = null
        // The renderer is kept, only cleared, so the camera can restart into the same view.
        renderer?.clearImage()
        mutableState.update { it.copy(cameraOn = false) }
    }

    /**
     * Keeps the renderer and EGL context so that capture can be enabled again. Raising the mic
     * generation discards any level update already in flight.
     */
    override fun stop() {
        stopCamera()
        micGeneration += 1
        micJob?.cancel()
        mutableState.update { it.copy(microphoneOn = false, level = 0f) }
    }

    /**
     * Runs only once. Cancelling the scope after stop() drops queued callbacks before the renderer
     * and EGL context are released.
     */
    override fun close() {
        if (closed) return
        closed = true
        stop()
        scope.cancel()
        renderer?.release()
        renderer = null
        egl?.release()
        egl = null
    }

    /**
     * Checked on every enable, so permission granted later takes effect on the next call.
     */
    private fun hasPermission(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
