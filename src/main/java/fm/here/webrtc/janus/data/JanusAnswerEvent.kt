/*
 * Maps the janus field of server answers to an enum by serial name, using the custom serializer
 * declared below.
 */
package fm.here.webrtc.janus.data

import fm.here.webrtc.janus.data.serializer.EnumSerialNameSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = JanusAnswerEvent.Serializer::class)
enum class JanusAnswerEvent {
    @SerialName("success")
    SUCCESS,
    @SerialName("event")
    EVENT,
    @SerialName("error")
    ERROR,
    @SerialName("ack")
    ACK,
    @SerialName("detached")
    DETACHED,
    @SerialName("media")
    MEDIA,
    @SerialName("webrtcup")
    WEBRTCUP,
    @SerialName("hangup")
    HANGUP,
    /**
     * Has no serial name. It is passed to Serializer along with the enum class.
     */
    UNKNOWN
    ;

    object Serializer : EnumSerialNameSerializer<JanusAnswerEvent>(
        JanusAnswerEvent::class,
        JanusAnswerEvent.UNKNOWN
    )
}
