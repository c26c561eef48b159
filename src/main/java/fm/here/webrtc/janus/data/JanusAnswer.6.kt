package fm.here.webrtc.janus.data

import fm.here.webrtc.janus.data.serializer.JanusAnswerSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Answers received from the Janus gateway. The serializers for the nested types are generated
// from the annotations, so only the data they carry is written here.
@Serializable(with = JanusAnswerSerializer::class)
sealed class JanusAnswer {

    @Serializable
    class EventAnswer : JanusAnswer() {

        @Serializable
        class PluginDataContainer {
            @Serializable
            class PluginData {

                /**
                 * JSON "id" is read as feedId and "display" as streamId. A missing "dummy" field
                 * decodes as false.
                 */
                @Serializable
                data class Publisher(
                    @SerialName("id") val feedId: FeedId,
                    @SerialName("display") val streamId: StreamId,
                    val streams: List<Stream>,
                    val dummy: Boolean = false
                ) {
                    /**
                     * codec and h264Profile default to null, so a stream entry that lacks them
                     * still decodes.
                     */
                    @Serializable
                    data class Stream(
                        val type: StreamType,
                        val mid: String,
                        val codec: String? = null,
                        @SerialName("h264_profile") val h264Profile: String? = null
                    )
                }
            }
        }
    }

}
