package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each instance draws a fresh random UUID transaction unless one is passed, so separately built
 * requests carry distinct ids.
 */
@Serializable
sealed class JanusRequest(
    @SerialName("janus")
    private val event: JanusRequestEvent,
    @SerialName("transaction")
    private val transactionId: TransactionId = TransactionId(UUID.randomUUID().toString()),
) {

    @Serializable
    data class Trickle(
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("handle_id")
        val handleId: HandleId,
        val candidate: Candidate
    ) : JanusRequest(event = JanusRequestEvent.TRICKLE) {

        /**
         * Fields serialize under their camelCase names, unlike the snake_case ids above.
         */
        @Serializable
        data class Candidate(
            val candidate: String,
            val sdpMid: String,
            val sdpMLineIndex: Int
        )
    }
}
