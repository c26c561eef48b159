/*
 * Chooses the audio or video serializer for inbound RTP stats data by reading the object's kind
 * field before decoding. Because the choice is made from content, the JSON needs no class
 * discriminator.
 */
package fm.here.webrtc.rtc.stats.data.serializer

import fm.here.webrtc.rtc.stats.data.InboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.RtcMediaKind
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

internal class InboundMediaRtpStatsDataSerializer :
    JsonContentPolymorphicSerializer<InboundMediaRtpStats.InboundMediaStatsData>(InboundMediaRtpStats.InboundMediaStatsData::class) {

    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<InboundMediaRtpStats.InboundMediaStatsData> {
        val statsData = element.jsonObject
        // getValue throws NoSuchElementException when kind is absent, and jsonObject fails on a
        // non-object element. kind is read with the default Json instance, not the caller's
        // configuration.
        val kind = Json.decodeFromJsonElement(RtcMediaKind.serializer(), statsData.getValue("kind"))
        return when (kind) {
            RtcMediaKind.AUDIO -> InboundMediaRtpStats.InboundMediaStatsData.AudioInboundMediaStatsData.serializer()
            RtcMediaKind.VIDEO -> InboundMediaRtpStats.InboundMediaStatsData.VideoInboundMediaStatsData.serializer()
            // An object whose kind decodes to UNKNOWN fails with IllegalStateException rather than
            // decoding. One whose kind decodes to VIDEO gets the video serializer.
            RtcMediaKind.UNKNOWN -> error("Unexpected InboundMediaStatsData kind")
        }
    }
}
