/*
 * Publisher-side media stats decoded with kotlinx.serialization; every field is nullable.
 */
package fm.here.api.features.room.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key "bitrate" is read into bitrateHistogram, a map from string keys to integers.
 */
@Serializable
data class SessionPublisherStats(
    @SerialName("bitrate")
    val bitrateHistogram: Map<String, Int>?,
    val elapsed: Long?,
    val firCount: Int?,
    val nackCount: Int?,
    val pliCount: Int?,
    val source: StatsSource?,
    val qualityLimitationDurations: QualityLimitationDurations?
)
