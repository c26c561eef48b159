/*
 * Names a chat and its last read message; neither id has a default, so both must be supplied.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalMarkReadRequest(
    val chatId: String,
    val lastReadMessageId: String,
)
