/*
 * A local camera and microphone preview that callers toggle, switch between cameras and render
 * through a created View, with the resulting status published as a StateFlow and released through
 * Closeable.
 */
package fm.here.webrtc

import android.content.Context
import android.view.View
import java.io.Closeable
import kotlinx.coroutines.flow.StateFlow

interface MediaPreview : Closeable {
    val state: StateFlow<State>
    fun setCameraEnabled(enabled: Boolean)
    fun setMicrophoneEnabled(enabled: Boolean)
    fun switchCamera()
    fun createCameraView(context: Context): View
    fun stop()

    /**
     * The defaults describe an idle preview: both devices off, level zero and no errors.
     */
    data class State(
        val cameraOn: Boolean = false,
        val microphoneOn: Boolean = false,
        val level: Float = 0f,
        val cameraError: Boolean = false,
        val microphoneError: Boolean = false,
    )
}
