/*
 * Pairs a stats id and timestamp with a payload of codec fields, any of which may be null.
 */
package fm.here.webrtc.rtc.stats.data

import kotlinx.serialization.Serializable

data class RtcCodecStats(
    val id: String,
    val timestampUs: Double,
    val data: RtcCodecStatsData
) : RtcStats {

    /**
     * Only this nested payload carries the kotlinx serialization annotation; the outer class with
     * its id and timestamp does not.
     */
    @Serializable
    data class RtcCodecStatsData(
        val channels: Int?,
        val clockRate: Int?,
        val mimeType: String?,
        val payloadType: Int?,
        val sdpFmtpLine: String?,
        val transportId: String?
    )
}
