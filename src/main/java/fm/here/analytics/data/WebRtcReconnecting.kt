/*
 * Holds one analytics event recording internet state, network capabilities and room while WebRTC
 * reconnects, serialized under the name "WebRtc Reconnecting".
 */
package fm.here.analytics.data

import fm.here.analytics.serializer.FlattenKeyspaceSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("WebRtc Reconnecting")
data class WebRtcReconnecting(
    val hasInternet: Boolean,
    val networkCapabilities: NetworkCapabilities?,
    val roomId: String
) {
    /**
     * Wraps the plugin-generated serializer in FlattenKeyspaceSerializer.
     */
    object Serializer : FlattenKeyspaceSerializer<WebRtcReconnecting>(serializer())
}
