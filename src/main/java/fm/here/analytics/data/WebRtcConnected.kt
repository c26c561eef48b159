/*
 * Serializable payload for a WebRTC connection: session id, optional network capabilities and room
 * id.
 */
package fm.here.analytics.data

import fm.here.analytics.serializer.FlattenKeyspaceSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("WebRtc Connected")
data class WebRtcConnected(
    val janusSessionId: String,
    val networkCapabilities: NetworkCapabilities?,
    val roomId: String,
) {
    /**
     * Wraps this class's generated serializer in FlattenKeyspaceSerializer; it applies only where
     * callers pass Serializer explicitly.
     */
    object Serializer : FlattenKeyspaceSerializer<WebRtcConnected>(WebRtcConnected.serializer())
}
