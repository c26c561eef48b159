/*
 * Describes a failed sign-in, serialized under the name Failed SignIn.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Failed SignIn")
data class SignInFailed(
    val method: String,
    val reason: String,
    val isNewUser: Boolean?,
)
