package fm.here.webrtc.janus.data

import fm.here.webrtc.janus.data.serializer.EnumSerialNameSerializer
import kotlinx.serialization.Serializable

@Serializable(with = JanusAnswerEvent.Serializer::class)
enum class JanusAnswerEvent {
    SUCCESS,
    EVENT,
    ERROR,
    ACK,
    DETACHED,
    MEDIA,
    WEBRTCUP,
    HANGUP,
    UNKNOWN
    ;

    /**
     * UNKNOWN is given to the serializer as its fallback, so keep it declared.
     */
    object Serializer : EnumSerialNameSerializer<JanusAnswerEvent>(
        JanusAnswerEvent::class,
        JanusAnswerEvent.UNKNOWN
    )
}
