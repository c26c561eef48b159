/*
 * Contract for a frame processor: frames enter through onInputFrame, and results leave through the
 * registered listener.
 */
package fm.here.webrtc.effects

import org.webrtc.VideoFrame

interface CameraEffect {
    fun setMirror(mirror: Boolean)
    fun onOutputFrameListener(onVideoFrame: (VideoFrame) -> Unit)
    fun onInputFrame(frame: VideoFrame)
    fun close()
}
