/*
 * Serializable metadata carrying editedAt as a plain string, with no format check here.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalEditedMetadataDto(
    val editedAt: String,
)
