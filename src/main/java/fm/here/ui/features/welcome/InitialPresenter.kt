/*
 * Routes the user once at launch and returns the data-less InitialScreen.State. A one-shot effect
 * reads the current sign-in flag. Signed-out users go to WelcomeScreen. For signed-in users, it
 * waits for the first non-null profile status and then opens onboarding or the lobby.
 */
package fm.here.ui.features.welcome

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.firstNotNull
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.profile.UserProfileManager
import fm.here.core.features.profile.data.UserProfileStatus
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.ui.features.onboarding.OnboardingScreen

class InitialPresenter(
    private val authManager: AuthManager,
    private val getUserProfileManager: () -> UserProfileManager,
    private val navigator: Navigator,
) : Presenter<InitialScreen.State> {
    @Composable
    override fun present(): InitialScreen.State {
        // Keyed on Unit, so the routing runs once when the presenter enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) {
            val isSignedIn = authManager.isSignedIn.value

            if (isSignedIn) {
                // The lambda is called only after sign-in is confirmed, so signed-out launches
                // never touch the authed scope.
                val userProfileManager = getUserProfileManager()
                // Suspends until the status flow emits a non-null value.
                val userProfileStatus = userProfileManager.status.firstNotNull()

                when (userProfileStatus) {
                    // Both a missing profile and an incomplete one send the user to onboarding.
                    UserProfileStatus.DOES_NOT_EXIST,
                    UserProfileStatus.EXISTS_INCOMPLETE,
                    -> navigator.goTo(OnboardingScreen())

                    UserProfileStatus.EXISTS_COMPLETE -> {
                        navigator.goTo(LobbyScreen())
                    }
                }
            } else {
                navigator.goTo(WelcomeScreen())
            }
        }

        return InitialScreen.State
    }
}
