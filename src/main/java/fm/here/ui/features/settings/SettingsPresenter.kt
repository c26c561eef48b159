/*
 * Turns the signed-in user, notification state and feature flags into the settings screen's State,
 * and carries out the actions the screen sends back. Each run of present reads several streams:
 * the user flow (seeded with the user present at construction), the notification state and nine
 * flag flows. It also reads two retained progress values, for password reset and email
 * verification. The eventSink placed in State runs on a coroutine scope tied to the composition,
 * and assignments it makes to the retained values trigger a new State. Advanced-section clicks
 * first load the advanced module, then either reuse a running logcat activity or map the click to
 * a destination through getAdvancedScreen.
 */
package fm.here.ui.features.settings

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.data.BuildConfig
import fm.here.core.analytics.Analytics
import fm.here.core.config.EnvironmentConfig
import fm.here.core.config.FeatureFlags
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.auth.data.User
import fm.here.core.notification.NotificationManager
import fm.here.core.phonenumber.PhoneNumberFormatter
import fm.here.ui.R
import fm.here.ui.features.settings.Settings.Event
import fm.here.ui.features.settings.Settings.Event.AdvancedClickEvent
import fm.here.ui.features.settings.Settings.State
import fm.here.uicore.dfm.Advanced
import fm.here.uicore.dfm.DynamicFeatures
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.launchAdjacent
import fm.here.uicore.navigation.launchLink
import fm.here.uicore.toast.Toaster
import fm.here.uicore.util.ActivityTracker
import fm.here.uicore.util.findCreated
import fm.here.uicore.util.retainedFlowState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Construction reads the current user once through !!, so creating the presenter with no signed-in
 * user throws a NullPointerException; later user changes arrive only through the flow inside
 * present.
 */
class SettingsPresenter(
    private val activityTracker: ActivityTracker,
    private val analytics: Analytics,
    private val authManager: AuthManager,
    private val buildConfig: BuildConfig,
    private val dynamicFeatures: DynamicFeatures,
    private val environmentConfig: EnvironmentConfig,
    private val featureFlags: FeatureFlags,
    private val notificationManager: NotificationManager,
    private val navigator: Navigator,
    private val phoneNumberFormatter: PhoneNumberFormatter,
    private val toaster: Toaster,
) : Presenter<State> {
    // A signed-in user is required when the presenter is created
    private val initialUser: User = authManager.user.value!!

    @Composable
    override fun present(): State {
        // Seeding with initialUser gives the first composition a non-null user before the flow
        // emits, and filterNotNull drops null emissions, so after sign-out the screen keeps the
        // last user instead of receiving null.
        val user by retainedFlowState(initialUser) {
            authManager.user.filterNotNull()
        }

        // The derived value depends on user, read inside the block, so it is recomputed only when
        // that state changes. It is null when the user has no phone number or the formatter
        // returns null. A formatted value with two spaces comes out with both turned into U+00A0,
        // so the number is not split across lines.
        val formattedPhoneNumber by rememberRetained {
            derivedStateOf {
                // Spaces in the formatted number become non-breaking spaces
                user.phoneNumber
                    ?.let { phoneNumberFormatter.formatForDisplay(it)?.replace(" ", "\u00A0") }
            }
        }

        // collectAsState yields the flow's current value immediately, so State always has a
        // notification state, even on the first frame.
        val notificationState by notificationManager.getState().collectAsState()

        // Each flag is collected separately, and any single flag change recomposes present and
        // rebuilds the whole State.
        val showAdvancedContacts by featureFlags.showAdvancedContacts.collectAsState()
        val showAdvancedCrashDummy by featureFlags.showAdvancedCrashDummy.collectAsState()
        val showAdvancedDynamicConfig by featureFlags.showAdvancedDynamicConfig.collectAsState()
        val showAdvancedEnvironment by featureFlags.showAdvancedEnvironment.collectAsState()
        val showAdvancedFeatureFlags by featureFlags.showAdvancedFeatureFlags.collectAsState()
        val showAdvancedImageCache by featureFlags.showAdvancedImageCache.collectAsState()
        val showAdvancedLogcat by featureFlags.showAdvancedLogcat.collectAsState()
        val showAdvancedNotification by featureFlags.showAdvancedNotification.collectAsState()
        val showAdvancedStoredPrefs by featureFlags.showAdvancedStoredPrefs.collectAsState()

        // Keeping these states in rememberRetained means a reset still shows InProgress or its
        // result when present runs again, instead of falling back to NotStarted.
        var passwordResetState by rememberRetained {
            mutableStateOf<State.PasswordResetState>(State.PasswordResetState.NotStarted)
        }

        var verifyEmailState by rememberRetained {
            mutableStateOf<State.VerifyEmailState>(State.VerifyEmailState.NotStarted)
        }

        // Coroutines on this scope are cancelled when present leaves composition; the
        // CancellationException handlers below rely on this to reset the progress states.
        val scope = rememberCoroutineScope()
        // A new lambda is created on every composition, but it writes through the delegated vars,
        // so its assignments reach the retained states.
        val eventSink: (Event) -> Unit = { event ->
            when (event) {
                Event.GoBack -> {
                    navigator.pop()
                }
                is Event.AddPhone -> {
                    navigator.goTo(AddPhoneScreen())
                }
                is Event.DeleteAccount -> {
                    // Deleting the account and signing out report nothing back into State, and no
                    // result or failure is examined here.
                    scope.launch {
                        authManager.deleteAccountAndSignOut()
                    }
                }
                is Event.AdvancedClickEvent -> {
                    scope.launch {
                        // getAdvanced returns a Result, so a failure to load the module takes the
                        // onFailure branch instead of throwing into the scope.
                        dynamicFeatures.getAdvanced()
                            .onSuccess { advanced ->
                                if (event == AdvancedClickEvent.OnLogcatClick &&
                                    activityTracker.findCreated(advanced.logcatActivityClass) != null
                                ) {
                                    // This branch applies only to the logcat click when
                                    // activityTracker finds an already created logcat activity;
                                    // that activity is then launched alongside, and no screen is
                                    // pushed.
                                    navigator.launchAdjacent(advanced.logcatActivityClass)
                                } else {
                                    // All other advanced clicks land here, as does a logcat click
                                    // with no existing activity.
                                    val screen = getAdvancedScreen(event, advanced)
                                    navigator.goTo(screen)
                                }
                            }
                            .onFailure {
                                // On failure only a toast is shown, and navigation does not
                                // change.
                                toaster.show(R.string.failed_to_get_advanced_module)
                            }
                    }
                }
                is Event.ResetPassword -> {
                    // Set before the launch so the UI shows progress at once. It is replaced by
                    // Success only when the result has no error, otherwise by Failure, or by
                    // NotStarted if the work is cancelled.
                    passwordResetState = State.PasswordResetState.InProgress
                    scope.launch {
                        try {
                            // A result whose error is null counts as Success, and any non-null
                            // error becomes Failure; no other detail from the result reaches
                            // State.
                            passwordResetState = authManager.sendEmailPasswordReset(event.email)
                                .let { result ->
                                    if (result.error == null) {
                                        State.PasswordResetState.Success
                                    } else {
                                        State.PasswordResetState.Failure
                                    }
                                }
                        } catch (e: CancellationException) {
                            passwordResetState = State.PasswordResetState.NotStarted
                            // Rethrowing after the reset keeps cancellation propagating, so the
                            // coroutine still ends as cancelled.
                            throw e
                        }
                    }
                }
                is Event.SignOut -> {
                    scope.launch {
                        authManager.signOut()
                    }
                }
                is Event.UnlinkPhone -> {
                    scope.launch {
                        authManager.unlinkPhone()
                    }
                }
                is Event.VerifyEmail -> {
                    verifyEmailState = State.VerifyEmailState.InProgress
                    scope.launch {
                        try {
                            // The call yields a Boolean. The matching analytics event is recorded
                            // before the state is updated, in both branches.
                            authManager.sendEmailVerification()
                                .also { isSuccess ->
                                    if (isSuccess) {
                                        analytics.emailVerificationSent()
                                        verifyEmailState = State.VerifyEmailState.Success
                                    } else {
                                        analytics.emailVerificationFailed()
                                        verifyEmailState = State.VerifyEmailState.Failure
                                    }
                                }
                        } catch (e: CancellationException) {
                            // As with password reset, a cancelled send returns the state to
                            // NotStarted so the screen does not stay on InProgress.
                            verifyEmailState = State.VerifyEmailState.NotStarted
                            throw e
                        }
                    }
                }
                Event.GoToPrivacyPolicy -> {
                    // Both legal links go through launchLink with forceBrowser set to true and
                    // leave State unchanged.
                    navigator.launchLink(
                        Uri.parse("https://company.example/privacy.html"),
                        forceBrowser = true,
                    )
                }
                Event.GoToTermsOfService -> {
                    navigator.launchLink(
                        Uri.parse("https://company.example/terms.html"),
                        forceBrowser = true,
                    )
                }
            }
        }

        // buildConfig and environmentName are read directly instead of being observed, so they
        // update only when something else triggers a recomposition.
        return State(
            buildConfig = buildConfig,
            environmentName = environmentConfig.displayName,
            notificationManagerState = notificationState,
            user = user,
            formattedPhoneNumber = formattedPhoneNumber,
            passwordResetState = passwordResetState,
            verifyEmailState = verifyEmailState,
            showAdvancedContacts = showAdvancedContacts,
            showAdvancedCrashDummy = showAdvancedCrashDummy,
            showAdvancedDynamicConfig = showAdvancedDynamicConfig,
            showAdvancedEnvironment = showAdvancedEnvironment,
            showAdvancedFeatureFlags = showAdvancedFeatureFlags,
            showAdvancedImageCache = showAdvancedImageCache,
            showAdvancedLogcat = showAdvancedLogcat,
            showAdvancedNotification = showAdvancedNotification,
            showAdvancedStoredPrefs = showAdvancedStoredPrefs,
            send = eventSink,
        )
    }

    private companion object {
        /**
         * The when has no else branch and returns a value, so a new AdvancedClickEvent fails to
         * compile until it is mapped here.
         */
        fun getAdvancedScreen(event: AdvancedClickEvent, advanced: Advanced): Destination {
            return when (event) {
                AdvancedClickEvent.OnContactsClick -> advanced.ContactsScreen()
                AdvancedClickEvent.OnCrashDummyClick -> advanced.CrashDummyScreen()
                AdvancedClickEvent.OnDynamicConfigClick -> advanced.DynamicConfigScreen()
                AdvancedClickEvent.OnEnvironmentClick -> advanced.EnvironmentScreen()
                AdvancedClickEvent.OnFeatureFlagsClick -> advanced.FeatureFlagsScreen()
                AdvancedClickEvent.OnImageCacheClick -> advanced.ImageCacheScreen()
                AdvancedClickEvent.OnLogcatClick -> advanced.LogcatScreen()
                AdvancedClickEvent.OnNotificationCLick -> advanced.NotificationScreen()
                AdvancedClickEvent.OnStoredPrefsClick -> advanced.StoredPrefsScreen()
            }
        }
    }
}
