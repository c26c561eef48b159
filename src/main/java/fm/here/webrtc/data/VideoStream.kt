/*
 * Tells camera video apart from screen-share video, each tied to the user who owns it.
 */
package fm.here.webrtc.data

import fm.here.base.data.UserId

sealed class VideoStream: MediaStream {
    data class CameraStream(override val userId: UserId) : VideoStream()
    data class ScreenVideoStream(override val userId: UserId) : VideoStream()
}
