/*
 * Copies the core network capabilities into the analytics type, field by field.
 */
package fm.here.analytics.data

import fm.here.core.data.NetworkCapabilities as HereNetworkCapabilities

internal fun HereNetworkCapabilities.toAnalytics() = NetworkCapabilities(
    downBandwidthKbps = downBandwidthKbps,
    hasVpn = hasVpn,
    networkType = networkType.name,
    signalStrength = signalStrength,
    upBandwidthKbps = upBandwidthKbps,
)
