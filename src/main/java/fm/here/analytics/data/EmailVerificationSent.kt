/*
 * Serializable event with no fields; its serial name alone marks a sent email verification.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Send Email Verification")
class EmailVerificationSent()
