/*
 * Chooses the audio or video serializer for media stream track stats data by inspecting the kind
 * field before decoding. The JSON itself carries no type discriminator.
 */
package fm.here.webrtc.rtc.stats.data.serializer

import fm.here.webrtc.rtc.stats.data.RtcMediaKind
import fm.here.webrtc.rtc.stats.data.RtcMediaStreamTrackStats
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

internal class RtcMediaStreamTrackStatsDataSerializer :
    JsonContentPolymorphicSerializer<RtcMediaStreamTrackStats.StatsData>(RtcMediaStreamTrackStats.StatsData::class) {

    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<RtcMediaStreamTrackStats.StatsData> {
        val dataJsonObject = element.jsonObject
        // getValue throws NoSuchElementException if kind is missing. kind is decoded with the
        // default Json instance rather than the caller's configured one.
        val kind = Json.decodeFromJsonElement(RtcMediaKind.serializer(), dataJsonObject.getValue("kind"))
        return when (kind) {
            RtcMediaKind.AUDIO -> RtcMediaStreamTrackStats.StatsData.AudioStatsData.serializer()
            RtcMediaKind.VIDEO -> RtcMediaStreamTrackStats.StatsData.VideoStatsData.serializer()
            // Track data whose kind decodes to UNKNOWN stops decoding with IllegalStateException.
            // AUDIO and VIDEO each map to one concrete serializer.
            RtcMediaKind.UNKNOWN -> error("Unexpected RtcMediaStreamTrackStats kind")
        }
    }
}
