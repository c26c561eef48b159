/*
 * Describes a track received from a remote peer as one of two closed variants, video or audio,
 * each carrying its streamId, janusId, mid and underlying WebRTC track; the audio variant also
 * carries a volume and a level meter, and a when expression can cover both variants exhaustively.
 */
package fm.here.webrtc.rtc.data

import fm.here.webrtc.janus.data.StreamId
import fm.here.webrtc.rtc.media.audio.AudioLevelMeter
import org.webrtc.AudioTrack
import org.webrtc.MediaStreamTrack
import org.webrtc.VideoTrack

sealed interface RemoteMediaTrack {
    val streamId: StreamId
    val janusId: String
    val mid: String
    val track: MediaStreamTrack

    data class VideoRemoteMediaTrack(
        override val streamId: StreamId,
        override val janusId: String,
        override val mid: String,
        override val track: VideoTrack,
    ) : RemoteMediaTrack

    data class AudioRemoteMediaTrack(
        override val streamId: StreamId,
        override val janusId: String,
        override val mid: String,
        override val track: AudioTrack,
        val audioVolume: Float,
        val levelMeter: AudioLevelMeter,
    ) : RemoteMediaTrack
}
