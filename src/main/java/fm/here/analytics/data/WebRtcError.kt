/*
 * Analytics event data for a WebRTC failure in a room, with connectivity details captured
 * alongside the possibly missing error message.
 */
package fm.here.analytics.data

import fm.here.analytics.serializer.FlattenKeyspaceSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("WebRtc Error")
data class WebRtcError(
    val errorMessage: String?,
    val hasInternet: Boolean,
    val networkCapabilities: NetworkCapabilities?,
    val roomId: String,
) {
    /**
     * Wraps the plugin-generated serializer for this class in a FlattenKeyspaceSerializer.
     */
    object Serializer : FlattenKeyspaceSerializer<WebRtcError>(serializer())
}
