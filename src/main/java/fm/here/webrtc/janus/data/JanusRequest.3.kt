package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each request gets a fresh random transaction id unless one is passed in, so no two default-built
 * requests share one.
 */
@Serializable
public sealed class JanusRequest(
    @SerialName("janus")
    private val event: JanusRequestEvent,
    @SerialName("transaction")
    private val transactionId: TransactionId = TransactionId(UUID.randomUUID().toString()),
) {

    // region messages

    @Serializable
    public data class CompleteTrickle(
        @SerialName("session_id")
        val sessionId: SessionId,
        @SerialName("handle_id")
        val handleId: HandleId,
        val candidate: CompletedCandidate = CompletedCandidate()
    ) : JanusRequest(JanusRequestEvent.TRICKLE) {

        @Serializable
        public class CompletedCandidate {
            /**
             * Fixed at true: no constructor sets it.
             */
            val completed: Boolean = true
        }
    }

    // endregion messages
}
