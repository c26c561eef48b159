package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.janus.data.serializer.EnumSerialNameSerializer
import fm.here.webrtc.janus.data.serializer.JanusAnswerSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = JanusAnswerSerializer::class)
sealed class JanusAnswer {
    /**
     * Both subtypes read this from "transaction" and use TransactionId.EMPTY when it is absent.
     */
    abstract val transactionId: TransactionId

    @Serializable
    data class EventAnswer(
        @SerialName("transaction")
        override val transactionId: TransactionId = TransactionId.EMPTY
    ) : JanusAnswer() {

        @Serializable
        class PluginDataContainer {

            @Serializable
            class PluginData {

                // Values that are not recognised are decoded as UNKNOWN.
                @Serializable(with = VideoRoomEvent.Serializer::class)
                enum class VideoRoomEvent {
                    JOINED,
                    CREATED,
                    UPDATED,
                    ATTACHED,
                    SUCCESS,
                    EVENT,
                    UPDATING,
                    /**
                     * UNKNOWN is passed to Serializer as the fallback constant, so it must not be
                     * removed or renamed.
                     */
                    UNKNOWN;

                    object Serializer : EnumSerialNameSerializer<VideoRoomEvent>(
                        VideoRoomEvent::class,
                        UNKNOWN
                    )
                }
            }
        }
    }

    /**
     * "session_id" is the only field without a default, so decoding fails when it is missing,
     * while sender, reason and transaction fall back to empty or null.
     */
    @Serializable
    data class HangupAnswer(
        val sender: HandleId = HandleId.EMPTY,
        @SerialName("session_id")
        val sessionId: SessionId,
        val reason: String? = null,
        @SerialName("transaction")
        override val transactionId: TransactionId = TransactionId.EMPTY
    ) : JanusAnswer()

}
