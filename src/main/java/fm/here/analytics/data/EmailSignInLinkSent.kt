/*
 * Serializable event with no fields; its serial name alone marks a sent sign-in link.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Send Email SignIn Link")
class EmailSignInLinkSent()
