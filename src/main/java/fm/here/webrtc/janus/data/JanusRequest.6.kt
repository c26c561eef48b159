package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class JanusRequest(
    @SerialName("janus") open val event: JanusRequestEvent,
    // optional; should be opaque random string if present
    @SerialName("transaction") open val transactionId: TransactionId = TransactionId(UUID.randomUUID().toString())
) {

    /**
     * Each Detach gets a fresh random transaction id, but data-class equality ignores it,
     * comparing only session and handle.
     */
    @Serializable
    data class Detach internal constructor(
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val handleId: HandleId
    ) : JanusRequest(JanusRequestEvent.DETACH)
}
