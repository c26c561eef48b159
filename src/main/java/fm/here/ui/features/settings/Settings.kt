/*
 * Defines the contract for a settings screen built on Circuit: an immutable State that the
 * presenter builds and the UI renders, and an Event hierarchy that the UI sends back through the
 * state's send callback. State holds build and environment info, notification status, the current
 * user, and the progress of password-reset and email-verification requests. It also has one flag
 * per advanced entry. Its derived members answer which sign-in methods the user has, so the UI can
 * pick which account actions to offer.
 */
package fm.here.ui.features.settings

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.base.data.BuildConfig
import fm.here.core.features.auth.data.SignInMethod
import fm.here.core.features.auth.data.User
import fm.here.core.notification.NotificationManager

object Settings {
    /**
     * The last three flags default to true, so callers may omit them; the nine advanced flags and
     * send have no defaults.
     */
    data class State(
        val buildConfig: BuildConfig,
        val environmentName: String,
        val notificationManagerState: NotificationManager.State,
        val user: User,
        val formattedPhoneNumber: String?,
        val passwordResetState: PasswordResetState,
        val verifyEmailState: VerifyEmailState,
        val showAdvancedContacts: Boolean,
        val showAdvancedCrashDummy: Boolean,
        val showAdvancedDynamicConfig: Boolean,
        val showAdvancedEnvironment: Boolean,
        val showAdvancedFeatureFlags: Boolean,
        val showAdvancedImageCache: Boolean,
        val showAdvancedLogcat: Boolean,
        val showAdvancedNotification: Boolean,
        val showAdvancedStoredPrefs: Boolean,
        val canAddPhone: Boolean = true,
        val canDeleteAccount: Boolean = true,
        val showLegalLinks: Boolean = true,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        /**
         * Computed when the instance is built. It is true if at least one advanced flag is set.
         * Because it lives in the class body, it is left out of equals, and copy recomputes it
         * from the new flags.
         */
        val showAdvancedHeader =
            showAdvancedContacts
                    || showAdvancedCrashDummy
                    || showAdvancedDynamicConfig
                    || showAdvancedEnvironment
                    || showAdvancedFeatureFlags
                    || showAdvancedImageCache
                    || showAdvancedLogcat
                    || showAdvancedNotification
                    || showAdvancedStoredPrefs

        /**
         * Computed once per instance. It checks only linked methods, so a user currently on
         * EMAIL_PASSWORD with an empty linked list gets false here but true from
         * userCanResetEmailPassword.
         */
        val userHasLinkedEmail by lazy {
            userHasLinked(SignInMethod.EMAIL_LINK) || userHasLinked(SignInMethod.EMAIL_PASSWORD)
        }

        /**
         * Looks only at the current sign-in method and ignores linked ones.
         */
        val userSignedInWithEmail by lazy {
            user.currentSignInMethod == SignInMethod.EMAIL_LINK ||
                    user.currentSignInMethod == SignInMethod.EMAIL_PASSWORD
        }

        /**
         * True if the method is either the current one or among the linked ones.
         */
        fun userHas(signInMethod: SignInMethod) =
            user.currentSignInMethod == signInMethod ||
                    user.linkedSignInMethods.contains(signInMethod)

        fun userHasLinked(signInMethod: SignInMethod) =
            user.linkedSignInMethods.contains(signInMethod)

        /**
         * True when EMAIL_LINK or EMAIL_PASSWORD is current or linked.
         */
        fun userCanResetEmailPassword() =
            userHas(SignInMethod.EMAIL_LINK) ||
                    userHas(SignInMethod.EMAIL_PASSWORD)

        companion object {
            // Placeholder state. No phone number, every advanced flag false, both requests
            // NotStarted, and a send that drops events; the three defaulted flags stay true.
            val EMPTY = State(
                BuildConfig.EMPTY,
                "",
                NotificationManager.State.Disabled,
                User.EMPTY,
                null,
                PasswordResetState.NotStarted,
                VerifyEmailState.NotStarted,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                send = {}
            )
        }

        /**
         * Progress of the email-verification request, starting at NotStarted.
         */
        sealed interface VerifyEmailState {
            data object Failure : VerifyEmailState
            data object InProgress : VerifyEmailState
            data object NotStarted : VerifyEmailState
            data object Success : VerifyEmailState
        }

        /**
         * Progress of the password-reset request, with the same four stages as VerifyEmailState.
         */
        sealed interface PasswordResetState {
            data object Failure : PasswordResetState
            data object InProgress : PasswordResetState
            data object NotStarted : PasswordResetState
            data object Success : PasswordResetState
        }
    }

    /**
     * Sealed, so a when over Event can be checked for exhaustiveness.
     */
    sealed interface Event : CircuitUiEvent {
        data class ResetPassword(val email: String) : Event
        /**
         * Grouping these lets a handler match all nine advanced entries with a single type check.
         */
        sealed interface AdvancedClickEvent : Event {
            data object OnContactsClick : AdvancedClickEvent
            data object OnCrashDummyClick : AdvancedClickEvent
            data object OnDynamicConfigClick : AdvancedClickEvent
            data object OnEnvironmentClick : AdvancedClickEvent
            data object OnFeatureFlagsClick : AdvancedClickEvent
            data object OnImageCacheClick : AdvancedClickEvent
            data object OnLogcatClick : AdvancedClickEvent
            data object OnNotificationCLick : AdvancedClickEvent
            data object OnStoredPrefsClick : AdvancedClickEvent
        }

        data object AddPhone : Event
        data object DeleteAccount : Event
        data object GoBack : Event
        data object GoToPrivacyPolicy : Event
        data object GoToTermsOfService : Event
        data object SignOut : Event
        data object UnlinkPhone : Event
        data object VerifyEmail : Event
    }
}
