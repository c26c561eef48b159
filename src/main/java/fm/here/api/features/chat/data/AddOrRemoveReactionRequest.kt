package fm.here.api.features.chat.data

import fm.here.api.data.Url
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.Serializable

@Serializable
data class AddOrRemoveReactionRequest(
    val reaction: String? = null,
    @Serializable(with = UrlSerializer::class)
    val customReaction: Url? = null
) {
    /**
     * check throws IllegalStateException when both or neither are set, also during
     * deserialization.
     */
    init {
        // Exactly one of the two reaction kinds must be set.
        check((reaction == null) != (customReaction == null)) { "there can only be one" }
    }
}
