/*
 * Serializable request body that holds two optional reaction strings.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * EncodeDefault NEVER leaves a field out of the encoded JSON while it still holds its null
 * default, so the output has only the fields that were set.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
class LocalReactionRequest(
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val reaction: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val customReaction: String? = null
)
