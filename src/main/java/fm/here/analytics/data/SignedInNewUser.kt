/*
 * Serializable analytics event payload for a new user's sign-in, carrying its method.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("New User Signin")
data class SignedInNewUser(
    @SerialName("method")
    val method: String
)
