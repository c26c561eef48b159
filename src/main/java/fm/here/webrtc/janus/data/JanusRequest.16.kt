package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.data.RoomId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Base for outgoing requests; each subclass fixes the "janus" field through the constructor
 * argument.
 */
@Serializable
sealed class JanusRequest(
        @SerialName("janus") val event: JanusRequestEvent,
        @SerialName("transaction") open val transactionId: TransactionId? = null
) {
    /**
     * Always sent with "janus" set to message; this subclass passes no transaction id, so the
     * inherited one stays null.
     */
    @Serializable
    data class SubscriberJoin(
        val body: Body,
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val handleId: HandleId
    ) : JanusRequest(JanusRequestEvent.MESSAGE) {
        @Serializable
        data class Body(
            @SerialName("room") val roomId: RoomId,
            val streams: List<Subscribe.Stream> = emptyList()
        ) {
            // Fixed values sent with every subscriber join; not part of equality or copy.
            val request: String = "join"
            val ptype: String = "subscriber"
        }
    }
}
