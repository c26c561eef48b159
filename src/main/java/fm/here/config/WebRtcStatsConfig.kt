/*
 * Holds eight integer WebRTC stats settings, split into outgoing and incoming groups, that
 * kotlinx.serialization can encode and decode.
 */
package fm.here.config

import kotlinx.serialization.Serializable

@Serializable
data class WebRtcStatsConfig(
    val outCriticalVideoBitrate: Int,
    val outPoorVideoBitrate: Int,
    val outRunningAverageCount: Int,

    val inCriticalVideoBitrate: Int,
    val inPoorVideoBitrate: Int,
    val inCriticalAudioBitrate: Int,
    val inPoorAudioBitrate: Int,
    val inRunningAverageCount: Int,
)
