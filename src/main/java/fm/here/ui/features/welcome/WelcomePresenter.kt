/*
 * Turns welcome-screen user actions into navigation and analytics, and returns a Welcome.State on
 * each composition. UI events come back through the send callback. Email, phone and
 * advanced-environment actions do nothing in a revived environment. A Google sign-in is logged and
 * then routed to onboarding or the lobby according to the user's profile status. Work that may
 * suspend runs in the composition's coroutine scope.
 */
package fm.here.ui.features.welcome

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.firstNotNull
import fm.here.core.analytics.Analytics
import fm.here.core.config.EnvironmentConfig
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.profile.UserProfileManager
import fm.here.core.features.profile.data.UserProfileStatus
import fm.here.ui.R
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.ui.features.onboarding.OnboardingScreen
import fm.here.uicore.config.Config
import fm.here.uicore.dfm.DynamicFeatures
import fm.here.uicore.toast.Toaster
import kotlinx.coroutines.launch

class WelcomePresenter(
  private val analytics: Analytics,
  private val authManager: AuthManager,
  private val config: Config,
  private val dynamicFeatures: DynamicFeatures,
  private val environmentConfig: EnvironmentConfig,
  private val getUserProfileManager: () -> UserProfileManager,
  private val navigator: Navigator,
  private val toaster: Toaster,
) : Presenter<Welcome.State> {

  @Composable
  override fun present(): Welcome.State {
    val scope = rememberCoroutineScope()

    val signInWithGoogleState = rememberSignInWithGoogleState(analytics, authManager, environmentConfig)

    val welcomeEnvironmentName = config.welcomeEnvironmentName

    // Remembered per scope, so the UI gets the same callback across recompositions and a new scope
    // yields a new sink.
    val eventSink: (Welcome.Event) -> Unit = remember(scope) {
      { event: Welcome.Event ->
        when (event) {
          is Welcome.Event.OnAdvancedEnvironmentClick -> scope.launch {
            // Not available in a revived environment.
            if (environmentConfig.isRevived) return@launch
            // If the module fails to load, a toast is shown instead of navigating.
            dynamicFeatures.getAdvanced()
              .onSuccess { navigator.goTo(it.EnvironmentScreen()) }
              .onFailure { toaster.show(R.string.failed_to_get_advanced_module) }
          }
          is Welcome.Event.SignedInWithGoogle -> scope.launch {
            // Track whether googleLegacy or not and if newUser or not.
            analytics.signedIn(
              method = if (event.isLegacy) Analytics.SignInMethod.GOOGLE_LEGACY else Analytics.SignInMethod.GOOGLE,
              isNewUser = authManager.user.value?.isNewUser ?: false
            )
            // The profile manager comes from the factory only when a sign-in event arrives. Its
            // status picks the next screen: a missing or incomplete profile goes to onboarding, a
            // complete one to the lobby.
            when (getUserProfileManager().status.firstNotNull()) {
              UserProfileStatus.DOES_NOT_EXIST, UserProfileStatus.EXISTS_INCOMPLETE -> navigator.goTo(OnboardingScreen())
              UserProfileStatus.EXISTS_COMPLETE -> navigator.goTo(LobbyScreen())
            }
          }
          is Welcome.Event.SignInWithEmail -> {
            // Not available in a revived environment.
            if (!environmentConfig.isRevived) navigator.goTo(SignInWithEmailScreen(null))
          }
          is Welcome.Event.SignInWithPhone -> {
            // Not available in a revived environment.
            if (!environmentConfig.isRevived) navigator.goTo(SignInWithPhoneScreen())
          }
        }
      }
    }

    // accountAccessAvailable mirrors the revived checks in the handlers, so the UI and the event
    // sink agree.
    return Welcome.State(
      environmentName = welcomeEnvironmentName,
      signInWithGoogleState = signInWithGoogleState,
      accountAccessAvailable = !environmentConfig.isRevived,
      send = eventSink
    )
  }
}
