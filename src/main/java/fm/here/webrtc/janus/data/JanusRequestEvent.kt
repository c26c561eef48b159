/*
 * Lists the event names that JanusRequest writes into the janus field of every outgoing request,
 * in lowercase form.
 */
package fm.here.webrtc.janus.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class JanusRequestEvent {
    @SerialName("create")
    CREATE,
    @SerialName("attach")
    ATTACH,
    @SerialName("message")
    MESSAGE,
    @SerialName("trickle")
    TRICKLE,
    @SerialName("detach")
    DETACH,
    /**
     * Used only by the KeepAlive request.
     */
    @SerialName("keepalive")
    KEEPALIVE
}
