package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.data.RoomId
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Subclasses pass only the event, so every construction, including a data class copy, gets a fresh
 * random transaction id.
 */
@Serializable
abstract class JanusRequest(
    @SerialName("janus") private val event: JanusRequestEvent,
    @SerialName("transaction") private val transactionId: TransactionId = TransactionId(UUID.randomUUID().toString()),
) {

    /**
     * Equality covers only body and ids, never the inherited transaction id.
     */
    @Serializable
    data class PublisherJoin(
        val body: Body,
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val handleId: HandleId
    ) : JanusRequest(JanusRequestEvent.MESSAGE) {

        @Serializable
        data class Body(
            @SerialName("room") val roomId: RoomId,
            @SerialName("display") val streamId: StreamId,
        ) {
            // Fixed values of a publisher join; serialized but not part of equality or copy.
            val request: String = "join"
            val ptype: String = "publisher"
        }
    }

}
