/*
 * Serializable event with no fields; only its serial name marks a failed email verification.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Failed Email Verification")
class EmailVerificationFailed()
