/*
 * Picks how to decode a video id by inspecting the raw JSON element before decoding: a bare
 * primitive becomes SimpleId, anything else becomes ComplexId.
 */
package fm.here.api.features.youtube.data.serializer

import fm.here.api.features.youtube.data.YouTubeVideoItem
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

class YouTubeVideoIdSerializer :
    JsonContentPolymorphicSerializer<YouTubeVideoItem.YouTubeVideoId>(YouTubeVideoItem.YouTubeVideoId::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<YouTubeVideoItem.YouTubeVideoId> {
        // Any primitive, including a number or boolean, takes the SimpleId path; objects and
        // arrays both go to ComplexId.
        return if (element is JsonPrimitive) YouTubeVideoItem.YouTubeVideoId.SimpleId.serializer()
        else YouTubeVideoItem.YouTubeVideoId.ComplexId.serializer()
    }
}
