/*
 * Holds an image's processing flag and its original and thumbnail URLs, all optional, with URLs
 * serialized through UrlSerializer.
 */
package fm.here.api.data

import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.Serializable

@Serializable
public data class ImageData(
    public val isProcessing: Boolean? = null,
    @Serializable(with = UrlSerializer::class)
    public val original: Url? = null,
    @Serializable(with = UrlSerializer::class)
    public val thumbnail: Url? = null,
)
