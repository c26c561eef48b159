/*
 * Request body that sends displayName under the serialized name accountName; the value may be
 * null.
 */
package fm.here.api.features.profile.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GenerateUsernameRequest(
    @SerialName("accountName")
    val displayName: String?,
)
