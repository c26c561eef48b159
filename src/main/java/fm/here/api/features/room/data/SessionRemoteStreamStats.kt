/*
 * Holds remote audio and video stream statistics for a session as a kotlinx.serialization model,
 * with on/off flags, counters and string-keyed histograms.
 */
package fm.here.api.features.room.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionRemoteStreamStats(
    @SerialName("audio") val isAudioOn: Boolean?,
    @SerialName("video") val isVideoOn: Boolean?,
    @SerialName("audioNack") val audioNacks: Int?,
    @SerialName("videoNack") val videoNacks: Int?,
    @SerialName("fir") val fir: Int?,
    @SerialName("pli") val pli: Int?,
    @SerialName("avDrift") val avDriftHistogram: Map<String, Int>?,
    @SerialName("frameDecodeTime") val frameDecodeTimeHistogram: Map<String, Int>?,
)
