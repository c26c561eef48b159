package fm.here.webrtc.janus.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every request serializes its event as "janus"; the transaction id defaults to
 * generateTransactionId() unless one is passed.
 */
@Serializable
sealed class JanusRequest(
    @SerialName("janus")
    val event: JanusRequestEvent,
    @SerialName("transaction")
    val transactionId: TransactionId = generateTransactionId(),
) {

    /**
     * Attach needs an existing session id.
     */
    @Serializable
    data class Attach(
        @SerialName("session_id")
        val sessionId: SessionId,
    ) : JanusRequest(JanusRequestEvent.ATTACH) {
        // Always attaches to the video room plugin.
        @SerialName("plugin")
        val plugin: String = "janus.plugin.videoroom"
    }

}
