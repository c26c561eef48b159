/*
 * Chooses the audio or video serializer for media source data by first decoding the kind field.
 * The whole object is then decoded by the chosen serializer.
 */
package fm.here.webrtc.rtc.stats.data.serializer

import fm.here.webrtc.rtc.stats.data.RtcMediaKind
import fm.here.webrtc.rtc.stats.data.RtcMediaSourceStats
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

internal class RtcMediaSourceDataSerializer :
    JsonContentPolymorphicSerializer<RtcMediaSourceStats.RtcMediaSourceData>(RtcMediaSourceStats.RtcMediaSourceData::class) {

    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<RtcMediaSourceStats.RtcMediaSourceData> {
        val dataJsonObject = element.jsonObject
        // kind is required: getValue throws NoSuchElementException without it. It is decoded with
        // the default Json instance, not the one the caller is decoding with.
        val kind = Json.decodeFromJsonElement(RtcMediaKind.serializer(), dataJsonObject.getValue("kind"))
        return when (kind) {
            RtcMediaKind.AUDIO -> RtcMediaSourceStats.RtcMediaSourceData.RtcAudioSourceData.serializer()
            RtcMediaKind.VIDEO -> RtcMediaSourceStats.RtcMediaSourceData.RtcVideoSourceData.serializer()
            // A kind that decodes to UNKNOWN fails with IllegalStateException instead of yielding
            // a data object.
            RtcMediaKind.UNKNOWN -> error("Unexpected RtcMediaStreamTrackStats kind")
        }
    }
}
