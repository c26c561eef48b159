/*
 * Describes a chat background image, with its URLs converted through UrlSerializer during
 * serialization.
 */
package fm.here.api.features.chat.data

import fm.here.api.data.Url
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.Serializable

/**
 * Only original has no default, so decoding fails when it is missing.
 */
@Serializable
data class ChatBackground(
    val id: String? = null,
    val name: String = "",
    @Serializable(with = UrlSerializer::class)
    val original: Url,
    @Serializable(with = UrlSerializer::class)
    val thumbnail: Url? = null
)
