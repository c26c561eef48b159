package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.janus.data.serializer.JanusAnswerSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JanusAnswerSerializer, not the default sealed-class serializer, picks which subclass a payload
 * becomes.
 */
@Serializable(with = JanusAnswerSerializer::class)
sealed class JanusAnswer {

    abstract val transactionId: TransactionId

    @Serializable
    data class KeepAliveAnswer(
        @SerialName("transaction")
        override val transactionId: TransactionId = TransactionId.EMPTY,
    ) : JanusAnswer()

    /**
     * session_id, mid, type and receiving have no defaults, so they must be present; a missing
     * sender or transaction becomes EMPTY.
     */
    @Serializable
    data class MediaAnswer(
        @SerialName("sender")
        val sender: HandleId = HandleId.EMPTY,

        @SerialName("session_id")
        val sessionId: SessionId,

        @SerialName("transaction")
        override val transactionId: TransactionId = TransactionId.EMPTY,

        @SerialName("mid")
        val mid: String,

        @SerialName("type")
        val type: StreamType,

        @SerialName("receiving")
        val isReceiving: Boolean,
    ) : JanusAnswer()
}
