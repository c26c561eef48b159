package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Requests sent to the Janus gateway; Subscribe carries the streams to subscribe to.
@Serializable
sealed class JanusRequest(
    @SerialName("janus") val event: JanusRequestEvent
) {

    // Optional on the wire; a fresh id is used when none is given.
    @SerialName("transaction")
    val transactionId: TransactionId = TransactionId(UUID.randomUUID().toString())

    /**
     * A Subscribe is always sent as a MESSAGE event for one session and handle.
     */
    @Serializable
    data class Subscribe(
        val body: Body,
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val handleId: HandleId
    ) : JanusRequest(JanusRequestEvent.MESSAGE) {

        @Serializable
        data class Body(
            val streams: List<Stream> = emptyList()
        ) {
            /**
             * Fixed to "subscribe" and not settable. kotlinx.serialization writes defaulted
             * properties only when the Json instance encodes defaults.
             */
            val request: String = "subscribe"
        }

        @Serializable
        data class Stream(
            @SerialName("feed") val feedId: FeedId,
            val mid: String? = null,
        )
    }

}
