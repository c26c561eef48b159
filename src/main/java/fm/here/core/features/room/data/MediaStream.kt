/*
 * Classifies a user's media streams as video (camera or screen) or audio (mic or screen audio),
 * each keyed only by the owning user.
 */
package fm.here.core.features.room.data

import fm.here.base.data.UserId

sealed interface MediaStream {
    val userId: UserId

    sealed interface VideoStream : MediaStream {
        data class CameraStream(override val userId: UserId) : VideoStream

        data class ScreenVideoStream(override val userId: UserId) : VideoStream
    }

    sealed interface AudioStream : MediaStream {
        data class MicStream(override val userId: UserId) : AudioStream

        data class ScreenAudioStream(override val userId: UserId) : AudioStream
    }
}
