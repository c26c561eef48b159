/*
 * Sits between a WebRTC video capturer and a downstream observer, and can send each captured frame
 * through a camera effect. Start and stop callbacks pass straight through. Frames go to the effect
 * when one is set. The effect's output listener then forwards the processed frames to
 * capturerObserver, so nothing arrives until that field is assigned.
 */
package fm.here.webrtc.effects

import org.webrtc.CapturerObserver
import org.webrtc.VideoFrame

class CameraCapturerObserver(private val cameraEffectFactory: CameraEffectFactory): CapturerObserver {

    private var effect: CameraEffect? = null
    var capturerObserver: CapturerObserver? = null

    fun setCameraEffect(cameraEffectType: CameraEffectType) {
        // Closing first releases the old effect before it is replaced.
        effect?.close()
        effect = cameraEffectFactory.createCameraEffect(cameraEffectType)
        effect?.onOutputFrameListener {
            capturerObserver?.onFrameCaptured(it)
        }
    }

    override fun onCapturerStarted(success: Boolean) {
        capturerObserver?.onCapturerStarted(success)
    }

    override fun onCapturerStopped() {
        capturerObserver?.onCapturerStopped()
    }

    override fun onFrameCaptured(frame: VideoFrame) {
        // A local copy lets the mutable field be smart-cast.
        val currentEffect = effect

        if(currentEffect == null) {
            capturerObserver?.onFrameCaptured(frame)
        } else {
            currentEffect.onInputFrame(frame)
        }
    }
}
