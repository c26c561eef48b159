/*
 * Serializable network snapshot for analytics; the bandwidth fields are written under the keys
 * downKbps and upKbps, and signalStrength may be null.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NetworkCapabilities(
    @SerialName("downKbps") val downBandwidthKbps: Int,
    val hasVpn: Boolean,
    val networkType: String,
    val signalStrength: Int?,
    @SerialName("upKbps") val upBandwidthKbps: Int,
)
