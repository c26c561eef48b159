/*
 * Pairs a stats id and microsecond timestamp with a serializable payload class nested under the
 * same name, so the field type is fully qualified.
 */
package fm.here.webrtc.rtc.stats.data

import kotlinx.serialization.Serializable

data class RtcMediaStreamsStats(
    val id: String,
    val timestampUs: Double,
    val data: fm.here.webrtc.rtc.stats.data.RtcMediaStreamsStats.RtcMediaStreamsStats
) : RtcStats {

    /**
     * Input without trackIds deserializes to an empty list.
     */
    @Serializable
    data class RtcMediaStreamsStats(
        val streamIdentifier: String?,

        val trackIds: List<String> = emptyList()
    )
}
