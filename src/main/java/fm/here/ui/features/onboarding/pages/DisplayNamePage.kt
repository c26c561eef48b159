/*
 * Connects the display-name step to the onboarding flow. update copies the name from the state,
 * canContinue checks it, and Content turns each edit into SetDisplayName and the keyboard Done
 * action into SaveDisplayName.
 */
package fm.here.ui.features.onboarding.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import fm.here.ui.features.onboarding.Onboarding
import fm.here.ui.features.onboarding.OnboardingPage

class DisplayNamePage(
    override val title: String,
    override val description: String,
) : OnboardingPage {

    /**
     * This is Compose state, so Content and canContinue see the new value after update changes it.
     */
    private var displayName by mutableStateOf("")

    /**
     * Passes only a name that is not blank and is under 130 characters, so "Robin" passes and "
     * " fails.
     */
    override val canContinue: Boolean get() = displayName.isNotBlank() && displayName.length < 130

    override val skipEvent = null
    override val nextEvent = Onboarding.Event.SaveDisplayName

    override fun update(state: Onboarding.State) {
        // A null name in the state becomes "", which blocks continuing until the user types.
        displayName = state.displayName.orEmpty()
    }

    @Composable
    override fun Content(send: (Onboarding.Event) -> Unit) {
        DisplayNamePageContent(
            displayName = displayName,
            onChange = remember(send) {
                { value: String -> send(Onboarding.Event.SetDisplayName(value)) }
            },
            // Done only saves when the page is allowed to continue.
            onDone = remember(send, this) {
                {
                    if (canContinue) {
                        send(Onboarding.Event.SaveDisplayName)
                    }
                }
            },
        )
    }
}
