package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.janus.data.serializer.JanusAnswerSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = JanusAnswerSerializer::class)
sealed class JanusAnswer {

    @Serializable
    data class UnknownAnswer(
        val janus: String,
        @SerialName("transaction")
        override val transactionId: TransactionId = TransactionId.EMPTY) : JanusAnswer()

    @Serializable
    data class WebRtcUpAnswer(
        val sender: HandleId = HandleId.EMPTY,
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("transaction")
        override val transactionId: TransactionId = TransactionId.EMPTY) : JanusAnswer()

}
