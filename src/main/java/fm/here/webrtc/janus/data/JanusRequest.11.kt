package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both subclasses pass only the event, so the transaction is always null.
 */
@Serializable
sealed class JanusRequest private constructor(
    @SerialName("janus")
    private val event: JanusRequestEvent,
    @SerialName("transaction")
    private val transactionId: TransactionId? = null
) {

    // Asks the plugin on the given handle to send a new keyframe.
    @Serializable
    data class RequestKeyframe(
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("handle_id")
        val handleId: HandleId
    ) : JanusRequest(event = JanusRequestEvent.MESSAGE) {

        /**
         * Body and its fields hold only default values, so kotlinx.serialization leaves them out
         * unless the Json instance sets encodeDefaults; without that, this request is sent with no
         * body.
         */
        @SerialName("body")
        val body: Body = Body()

        @Serializable
        class Body {
            @SerialName("request")
            val request: String = "configure"

            @SerialName("keyframe")
            val keyframe: Boolean = true
        }
    }

    @Serializable
    data class Subscribe(
        @SerialName("body")
        val body: Body,
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("handle_id")
        val handleId: HandleId
    ) : JanusRequest(event = JanusRequestEvent.MESSAGE)
}
