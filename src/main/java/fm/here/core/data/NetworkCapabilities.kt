/*
 * A snapshot of a network link's type, bandwidth, signal and VPN state.
 */
package fm.here.core.data

data class NetworkCapabilities(
    val downBandwidthKbps: Int,
    val hasVpn: Boolean,
    val networkType: NetworkType,
    val signalStrength: Int?,
    val upBandwidthKbps: Int,
)
