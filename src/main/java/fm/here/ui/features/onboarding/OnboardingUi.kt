package fm.here.ui.features.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * A stateless object, so every factory call returns the same instance. Rendering is passed on with
 * the caller's modifier.
 */
object OnboardingUi : Ui<Onboarding.State> {
    @Composable
        
    override fun Content(
        state: Onboarding.State,
        modifier: Modifier,
    ) {
        OnboardingContent(
            state = state,
            modifier = modifier,
        )
    }
}
