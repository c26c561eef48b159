package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.data.RoomId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
abstract class JanusRequest(
    @SerialName("janus") private val event: JanusRequestEvent,
    @SerialName("transaction") private val transactionId: TransactionId? = null
) {

    /**
     * Sent as a "message" event on the given session and handle. This class never passes a
     * transaction ID, so the base transaction field always stays null.
     */
    @Serializable
    data class Exists(
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val handleId: HandleId,
        @SerialName("body") val body: Body
    ) : JanusRequest(event = JanusRequestEvent.MESSAGE) {

        @Serializable
        data class Body(
            @SerialName("room") val roomId: RoomId
        ) {
            // Fixed request name; not part of the constructor, equality or copy.
            @SerialName("request")
            val request: String = "exists"
        }
    }

}
