/*
 * One onboarding step: the UI renders its Content, pushes each new state through update, and reads
 * its title and button events.
 */
package fm.here.ui.features.onboarding

import androidx.compose.runtime.Composable

interface OnboardingPage {

    @Composable
        
    fun Content(onEvent: (Onboarding.Event) -> Unit)

    fun update(state: Onboarding.State)

    val title: String
    val description: String?
    val canContinue: Boolean
    val nextEvent: Onboarding.Event
    val skipEvent: Onboarding.Event?
}
