package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.janus.data.serializer.JanusAnswerSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Subclass selection is left to JanusAnswerSerializer, not a class discriminator.
 */
@Serializable(with = JanusAnswerSerializer::class)
internal sealed class JanusAnswer {

    abstract val transactionId: TransactionId

    @Serializable
    internal data class CreateAnswer(
        val data: Data,
        @SerialName("transaction") override val transactionId: TransactionId
    ) : JanusAnswer() {
        @Serializable
        data class Data(val id: SessionId)
    }

    /**
     * Both fields default to EMPTY, so a detach reply without sender or transaction still decodes
     * instead of failing.
     */
    @Serializable
    internal data class DetachAnswer(
        val sender: HandleId = HandleId.EMPTY,
        @SerialName("transaction") override val transactionId: TransactionId = TransactionId.EMPTY
    ) : JanusAnswer()

}
