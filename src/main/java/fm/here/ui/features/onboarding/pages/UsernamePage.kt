/*
 * Lets the user choose a username during onboarding. update copies the latest username from
 * Onboarding.State into Compose state, and canContinue follows that value's validity. Each edit is
 * sent as SetUsername, so the field shows whatever state the onboarding flow sends back.
 */
package fm.here.ui.features.onboarding.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fm.here.core.features.profile.data.Username
import fm.here.ui.features.onboarding.Onboarding
import fm.here.ui.features.onboarding.OnboardingPage

internal class UsernamePage(
    override val title: String,
    override val description: String,
) : OnboardingPage {
    override val skipEvent: Nothing? = null
    override val nextEvent: Onboarding.Event.SaveUsername = Onboarding.Event.SaveUsername

    override val canContinue: Boolean
        get() = username.isValid

    /**
     * Holds an unchanged empty username until the first update arrives, so canContinue reflects
     * that initial value's validity.
     */
    private var username by mutableStateOf<Username>(Username.Unchanged(""))

    override fun update(state: Onboarding.State) {
        username = state.username
    }

    @Composable
    override fun Content(send: (Onboarding.Event) -> Unit) {
        UsernamePageContent(
            username = username,
            onChange = { send(Onboarding.Event.SetUsername(it)) },
            onDone = { if (canContinue) send(Onboarding.Event.SaveUsername) },
        )
    }
}
