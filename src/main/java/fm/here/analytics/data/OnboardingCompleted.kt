/*
 * Serializable "Onboarding - Complete" analytics event whose only field is a fixed origin value.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Onboarding - Complete")
internal class OnboardingCompleted {
    val userOrigin: String = "android"
}
