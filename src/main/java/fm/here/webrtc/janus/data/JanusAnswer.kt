package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.janus.data.serializer.JanusAnswerSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding goes through JanusAnswerSerializer, not the default sealed serializer, so a new
 * subclass needs handling there.
 */
@Serializable(JanusAnswerSerializer::class)
sealed class JanusAnswer {

    abstract val transactionId: TransactionId

    @Serializable
    class Ack(
        override val transactionId: TransactionId
    ) : JanusAnswer()

    @Serializable
    data class Success<out T>(
        val sessionId: SessionId?,
        override val transactionId: TransactionId,
        val data: T,
    ) : JanusAnswer()

    @Serializable
    class Event(
        override val transactionId: TransactionId
    ) : JanusAnswer()

    @Serializable
    class Failure(
        val sessionId: SessionId?,
        override val transactionId: TransactionId,
        val error: Error
    ) : JanusAnswer() {

        @Serializable
        data class Error(
            val code: Int,
            val reason: String
        )
    }

    /**
     * Only this answer maps JSON keys explicitly: "transaction", "session_id", and the handle id
     * nested as "data"."id".
     */
    @Serializable
    data class AttachAnswer(
        @SerialName("data")
        val data: Data,
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("transaction")
        override val transactionId: TransactionId
    ) : JanusAnswer() {

        @Serializable
        data class Data(
            @SerialName("id")
            val id: HandleId
        )
    }
}
