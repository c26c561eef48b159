/*
 * Serializable reaction record in which only the creator is required; every other field, including
 * its position, defaults to null when absent.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalReactionDto(
    val creator: String,
    val creatorName: String? = null,
    val reaction: String? = null,
    val customReaction: String? = null,
    val position: LocalReactionPositionDto? = null
)
