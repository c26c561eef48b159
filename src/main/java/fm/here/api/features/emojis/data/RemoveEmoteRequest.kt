/*
 * A serializable request body that carries one emote URL, encoded with UrlSerializer.
 */
package fm.here.api.features.emojis.data

import fm.here.api.data.Url
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.Serializable

@Serializable
data class RemoveEmoteRequest(
    @Serializable(with = UrlSerializer::class) val url: Url,
)
