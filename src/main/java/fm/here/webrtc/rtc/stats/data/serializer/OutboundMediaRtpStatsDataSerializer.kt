/*
 * Chooses the audio or video serializer for outbound RTP stats data from the object's kind field.
 * The rest of the object is then decoded by the chosen serializer.
 */
package fm.here.webrtc.rtc.stats.data.serializer

import fm.here.webrtc.rtc.stats.data.OutboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.RtcMediaKind
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

internal class OutboundMediaRtpStatsDataSerializer :
    JsonContentPolymorphicSerializer<OutboundMediaRtpStats.OutboundMediaStatsData>(OutboundMediaRtpStats.OutboundMediaStatsData::class) {

    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<OutboundMediaRtpStats.OutboundMediaStatsData> {
        val dataJsonObject = element.jsonObject
        // A missing kind key makes getValue throw NoSuchElementException. The value is decoded
        // with the default Json instance, so options set on the caller's Json do not apply to it.
        val kind = Json.decodeFromJsonElement(RtcMediaKind.serializer(), dataJsonObject.getValue("kind"))
        return when (kind) {
            RtcMediaKind.AUDIO -> OutboundMediaRtpStats.OutboundMediaStatsData.AudioOutboundStatsData.serializer()
            RtcMediaKind.VIDEO -> OutboundMediaRtpStats.OutboundMediaStatsData.VideoOutboundStatsData.serializer()
            // The UNKNOWN branch stops decoding with IllegalStateException, so outbound data must
            // carry an audio or video kind.
            RtcMediaKind.UNKNOWN -> error("Unexpected InboundMediaStatsData kind")
        }
    }
}
