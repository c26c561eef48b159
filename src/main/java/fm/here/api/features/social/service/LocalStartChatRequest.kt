/*
 * Serializable payload of three required strings; decoding fails if any is missing.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalStartChatRequest(
    val uid: String,
    val type: String,
    val message: String
)
