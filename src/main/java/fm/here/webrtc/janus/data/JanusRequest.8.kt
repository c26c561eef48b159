package fm.here.webrtc.janus.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each request gets a fresh transaction id unless a subclass passes one; the event is serialized
 * as "janus".
 */
@Serializable
internal sealed class JanusRequest(
    @SerialName("janus")
    private val event: JanusRequestEvent,
    @SerialName("transaction")
    private val transactionId: TransactionId = newTransactionId()
) {

    // Keep-alive request for a session; the transaction id keeps its default.
    @Serializable
    internal data class KeepAlive(
        @SerialName("session_id")
        val sessionId: SessionId
    ) : JanusRequest(
        event = JanusRequestEvent.KEEPALIVE
    )

}
