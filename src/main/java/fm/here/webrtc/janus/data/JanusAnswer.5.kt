package fm.here.webrtc.janus.data

import fm.here.webrtc.data.RoomId
import fm.here.webrtc.janus.data.serializer.JanusAnswerSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JanusAnswerSerializer replaces the generated sealed-class serializer, so choosing the subtype
 * happens there.
 */
@Serializable(with = JanusAnswerSerializer::class)
sealed class JanusAnswer {

    @Serializable
    class EventAnswer : JanusAnswer() {

        @Serializable
        class PluginDataContainer {

            /**
             * Every field has a default, so a reply lacking any key still decodes: missing values
             * become null, an empty list, or VideoRoomEvent.UNKNOWN.
             */
            @Serializable
            data class PluginData(
                @SerialName("exists")
                val roomExists: Boolean? = null,
                val leaving: FeedId? = null,
                val unpublished: FeedId? = null,
                @SerialName("videoroom")
                val videoRoomEvent: VideoRoomEvent = VideoRoomEvent.UNKNOWN,
                val started: String? = null,
                @SerialName("room")
                val roomId: RoomId? = null,
                @SerialName("streams")
                val feeds: List<Feed> = emptyList(),
                val publishers: List<Publisher> = emptyList(),
                @SerialName("error_code")
                val errorCode: Int? = null,
                val error: String? = null
            )
        }
    }

}
