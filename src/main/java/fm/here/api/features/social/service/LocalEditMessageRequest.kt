/*
 * Serializable request pairing a chat id with the new message text; both are required.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalEditMessageRequest(
    val chatId: String,
    val message: String,
)
