/*
 * Serializable analytics event payload for an existing user's sign-in, carrying its method.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Existing User Signin")
data class SignedInExistingUser(
    @SerialName("method")
    val method: String
)
