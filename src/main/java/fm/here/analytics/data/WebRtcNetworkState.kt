/*
 * Analytics event data for a WebRTC network state change, optionally tied to an activity, with
 * connectivity details captured alongside.
 */
package fm.here.analytics.data

import fm.here.analytics.serializer.FlattenKeyspaceSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("WebRtc Network State")
data class WebRtcNetworkState(
    val activityId: String?,
    val hasInternet: Boolean,
    val networkCapabilities: NetworkCapabilities?,
    val networkState: String,
) {
    /**
     * Wraps the plugin-generated serializer, whose serial name comes from the SerialName
     * annotation above.
     */
    object Serializer : FlattenKeyspaceSerializer<WebRtcNetworkState>(serializer())
}
