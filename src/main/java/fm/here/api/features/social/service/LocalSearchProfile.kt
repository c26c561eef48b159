/*
 * Serializable profile in which only userId is required: missing fields decode to null, and avatar
 * keeps any JSON shape unparsed.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class LocalSearchProfile(
    val userId: String,
    val username: String? = null,
    val displayName: String? = null,
    val avatar: JsonElement? = null
)
