/*
 * Holds the decoded reply to a username check: a success flag, optional error text, a reason, and
 * length bounds kept as raw JSON.
 */
package fm.here.api.features.profile.service

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class LocalUsernameResponse(
    val success: Boolean,
    val error: String? = null,
    val reason: JsonElement? = null,
    val minimum: JsonElement? = null,
    val maximumExclusive: JsonElement? = null,
)
