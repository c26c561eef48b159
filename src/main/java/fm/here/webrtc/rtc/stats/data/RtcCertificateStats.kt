/*
 * Holds one certificate stats entry as an id, a timestamp and a payload of three nullable
 * certificate fields.
 */
package fm.here.webrtc.rtc.stats.data

import kotlinx.serialization.Serializable

data class RtcCertificateStats(
    val id: String,
    val timestampUs: Double,
    val data: RtcCertificateStatsData
) : RtcStats {

    /**
     * Only this nested payload is annotated serializable, not the outer class.
     */
    @Serializable
    data class RtcCertificateStatsData(
        val fingerprint: String?,
        val fingerprintAlgorithm: String?,
        val base64Certificate: String?
    )
}
