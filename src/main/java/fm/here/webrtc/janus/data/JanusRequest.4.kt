package fm.here.webrtc.janus.data

import fm.here.webrtc.data.HandleId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// This file shows part of the JanusRequest class: its request subclasses Create and CreateRoom.
// CreateRoom holds the session and handle identifiers and the request body.
// Used here, declared in other parts:
//   class Body
@Serializable
public sealed class JanusRequest(
    @SerialName("janus")
    private val event: JanusRequestEvent,
    @SerialName("transaction")
    private val transactionId: TransactionId? = null,
) {

    /**
     * Carries only the CREATE event, with no session or handle, and leaves the transaction id at
     * null.
     */
    @Serializable
    public class Create : JanusRequest(JanusRequestEvent.CREATE)

    /**
     * Goes out as a MESSAGE event for this session and handle; the room settings travel in body,
     * and the transaction id stays null.
     */
    @Serializable
    public data class CreateRoom(
        @SerialName("session_id")
        public val sessionId: SessionId,
        @SerialName("handle_id")
        public val handleId: HandleId,
        @SerialName("body")
        public val body: Body,
    ) : JanusRequest(event = JanusRequestEvent.MESSAGE)
}
