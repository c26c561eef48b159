package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import fm.here.webrtc.data.Jsep
import fm.here.webrtc.data.RoomId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every subtype passes MESSAGE as the "janus" value and none passes a transaction, so the
 * transaction id stays null.
 */
@Serializable
sealed class JanusRequest(
    @SerialName("janus") private val event: JanusRequestEvent,
    @SerialName("transaction") private val transactionId: TransactionId? = null
) {

    @Serializable
    data class SubscriberConfigure(
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val handleId: HandleId,
        @SerialName("body") val body: Body,
    ) : JanusRequest(JanusRequestEvent.MESSAGE) {
        /**
         * The "video" and "audio" flags have no defaults, so every configure request states both.
         */
        @Serializable
        data class Body(
            @SerialName("request") val request: String = "configure",
            @SerialName("video") val isVideoOutEnabled: Boolean,
            @SerialName("audio") val isAudioOutEnabled: Boolean
        )
    }

    /**
     * Pairs the "start" request for a room with the subscriber's jsep on one session handle.
     */
    @Serializable
    data class SubscriberAnswer(
        @SerialName("body") val body: Body,
        @SerialName("session_id") val sessionId: SessionId,
        @SerialName("handle_id") val handleId: HandleId,
        @SerialName("jsep") val jsep: Jsep
    ) : JanusRequest(event = JanusRequestEvent.MESSAGE) {
        @Serializable
        data class Body(
            @SerialName("room") val roomId: RoomId
        ) {
            // Kept out of the constructor so equality, hashing and copy use only the room.
            @SerialName("request")
            val request: String = "start"
        }
    }
}
