package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// A request sent to the Janus gateway: the "janus" event name plus a transaction id.
@Serializable
sealed class JanusRequest(
    @SerialName("janus")
    private val event: JanusRequestEvent,
    @SerialName("transaction")
    val transactionId: TransactionId = TransactionId(UUID.randomUUID().toString())
) {

    // Message request that configures a subscriber handle within a session.
    @Serializable
    data class SubscriberConfigure constructor(
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("handle_id")
        val handleId: HandleId,
        @SerialName("body")
        val body: Body
    ) : JanusRequest(JanusRequestEvent.MESSAGE)
}
