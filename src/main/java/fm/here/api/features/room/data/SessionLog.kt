/*
 * Holds one serializable session log record. It carries optional timing, publisher stats for
 * camera, screenshare, mic and screenshare audio, remote stream stats keyed by UserId, and a
 * round-trip-time histogram. Every field is nullable, and EMPTY gives an all-null instance.
 */
package fm.here.api.features.room.data

import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionLog(
    val timestamp: Long?,
    val elapsed: Long?,
    @SerialName("camera")
    val cameraStats: SessionPublisherStats?,
    @SerialName("screenshare")
    val screenshareStats: SessionPublisherStats?,
    @SerialName("mic")
    val micStats: SessionPublisherStats?,
    val screenshareMic: SessionPublisherStats?,
    val streams: Map<@kotlinx.serialization.Serializable(UserIdSerializer::class) UserId, SessionRemoteStreamStats>?,
    @SerialName("roundTripTimes")
    val roundTripTimesHistogram: Map<String, Int>?,
) {
    companion object {
        /**
         * EMPTY is a shared instance with every field null. Because this is a data class, filled
         * variants can be derived from it with copy().
         */
        val EMPTY = SessionLog(
            timestamp = null,
            elapsed = null,
            cameraStats = null,
            screenshareStats = null,
            micStats = null,
            screenshareMic = null,
            streams = null,
            roundTripTimesHistogram = null,
        )
    }
}
