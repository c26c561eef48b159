/*
 * Serializable event with no fields; only its serial name marks a failed sign-in link.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Failed Email SignIn Link")
class EmailSignInLinkFailed()
