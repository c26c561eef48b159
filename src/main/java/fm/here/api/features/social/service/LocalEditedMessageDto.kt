/*
 * Serializable payload pairing the edited message text with its edit metadata object.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalEditedMessageDto(
    val message: String,
    val metadata: LocalEditedMetadataDto,
)
