/*
 * Converts media stream descriptions between the core MediaStream types and the WebRTC module's
 * stream types, in both directions. Each conversion copies only userId and picks the matching
 * subtype, so camera, screen video, mic and screen audio stay distinct.
 */
package fm.here.core.features.room.data

import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.VideoStream

fun MediaStream.VideoStream.toWebRtcVideoStream(): VideoStream = when (this) {
    is MediaStream.VideoStream.CameraStream -> VideoStream.CameraStream(userId)
    is MediaStream.VideoStream.ScreenVideoStream -> VideoStream.ScreenVideoStream(userId)
}

fun MediaStream.AudioStream.toWebRtcAudioStream(): AudioStream = when (this) {
    is MediaStream.AudioStream.MicStream -> AudioStream.MicStream(userId)
    is MediaStream.AudioStream.ScreenAudioStream -> AudioStream.ScreenAudioStream(userId)
}

fun AudioStream.toCore(): MediaStream.AudioStream = when (this) {
    is AudioStream.MicStream -> MediaStream.AudioStream.MicStream(
        userId = userId
    )

    is AudioStream.ScreenAudioStream -> MediaStream.AudioStream.ScreenAudioStream(
        userId = userId
    )
}

fun VideoStream.toCore(): MediaStream.VideoStream = when (this) {
    is VideoStream.CameraStream -> MediaStream.VideoStream.CameraStream(userId = userId)
    is VideoStream.ScreenVideoStream -> MediaStream.VideoStream.ScreenVideoStream(
        userId = userId
    )
}

/**
 * Converts a stream whose kind is not known in advance. The when names all four concrete types and
 * has no else, so the result is typed only as the general core MediaStream.
 */
fun fm.here.webrtc.data.MediaStream.toCore(): MediaStream = when (this) {
    is AudioStream.MicStream -> MediaStream.AudioStream.MicStream(userId = userId)
    is AudioStream.ScreenAudioStream -> MediaStream.AudioStream.ScreenAudioStream(userId = userId)
    is VideoStream.CameraStream -> MediaStream.VideoStream.CameraStream(userId = userId)
    is VideoStream.ScreenVideoStream -> MediaStream.VideoStream.ScreenVideoStream(userId = userId)
}
