package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.data.Jsep
import fm.here.webrtc.janus.data.serializer.JanusAnswerSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Subclass selection is done by JanusAnswerSerializer, not the default sealed-class handling.
 */
@Serializable(with = JanusAnswerSerializer::class)
sealed class JanusAnswer {

    /**
     * Both subclasses read this from the "transaction" key, defaulting to TransactionId.EMPTY when
     * absent.
     */
    abstract val transactionId: TransactionId

    @Serializable
    data class ErrorAnswer(
        val error: JanusError? = null,
        @SerialName("transaction") override val transactionId: TransactionId = TransactionId.EMPTY
    ) : JanusAnswer(){
        @Serializable
        data class JanusError(@SerialName("code") val errorCode: Int, val reason: String)
    }

    /**
     * Only pluginData lacks a default, so decoding fails without it.
     */
    @Serializable
    data class EventAnswer(
        val sessionId: SessionId = SessionId.EMPTY,
        val sender: HandleId = HandleId.EMPTY,
        val pluginData: PluginDataContainer,
        val jsep: Jsep? = null,
        @SerialName("transaction") override val transactionId: TransactionId = TransactionId.EMPTY
    ) : JanusAnswer()
}
