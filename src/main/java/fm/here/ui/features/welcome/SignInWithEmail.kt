/*
 * Holds the UI state and user events for an email sign-in screen built on Circuit. The lazy flags
 * in State work out the next step from signInMethods: null means the email has not been looked up
 * yet, a set containing EMAIL_PASSWORD means the user signs in, and an empty set means sign-up.
 * Sign-up first needs the display name accepted, then a valid password. canContinue is true when
 * any step is ready and no request is in progress. The UI reports actions through send using Event
 * values.
 */
package fm.here.ui.features.welcome

import android.util.Patterns
import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.input.TextFieldValue
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.features.auth.data.AuthError
import fm.here.core.features.auth.data.SignInMethod
import kotlinx.collections.immutable.PersistentSet

object SignInWithEmail {
    @Immutable
    data class State(
        val environmentName: String?,
        val email: TextFieldValue,
        val password: TextFieldValue,
        val displayName: TextFieldValue,
        val isDisplayNameAccepted: Boolean,
        val signInMethods: PersistentSet<SignInMethod>?,
        val error: Error?,
        val inProgress: Boolean,
        val send: (Event) -> Unit,
    ) : CircuitUiState {

        sealed interface Error {
            data object FailedToGetSignInMethods : Error
            data class FailedToSignIn(
                val isSignUp: Boolean,
                val authError: AuthError,
            ) : Error

            data class FailedToSendSignInLink(
                val authError: AuthError,
            ) : Error
        }

        /**
         * Each flag is computed once per State instance, which holds because the data class is
         * immutable and every change produces a new copy; true only before the lookup, once the
         * email matches the platform email pattern.
         */
        val nextToGetProviderIds by lazy {
            signInMethods == null
                    && isEmailValid
        }
        val nextToSignIn by lazy {
            signInMethods != null
                    && signInMethods.contains(SignInMethod.EMAIL_PASSWORD)
                    && isPasswordValid
        }
        /**
         * An empty set is read as no existing account, so this step is taken before nextToSignUp
         * can become true.
         */
        val nextToAcceptDisplayName by lazy {
            signInMethods != null
                    && signInMethods.isEmpty()
                    && isDisplayNameValid
                    && !isDisplayNameAccepted
        }
        val nextToSignUp by lazy {
            signInMethods != null
                    && signInMethods.isEmpty()
                    && isDisplayNameValid
                    && isDisplayNameAccepted
                    && isPasswordValid
        }
        val canContinue by lazy {
            !inProgress && (nextToGetProviderIds
                    || nextToSignIn
                    || nextToAcceptDisplayName
                    || nextToSignUp)
        }
        val isEmailValid by lazy {
            Patterns.EMAIL_ADDRESS.matcher(email.text).matches()
        }
        /**
         * For example, a 5-character password passes when the methods include EMAIL_PASSWORD, but
         * fails for sign-up or while methods are still null.
         */
        private val isPasswordValid by lazy {
            // Password for SIGN IN is just required. Password for SIGN UP has to 8+ characters.
            if (signInMethods != null
                && signInMethods.contains(SignInMethod.EMAIL_PASSWORD)
            ) {
                password.text.isNotEmpty()
            } else {
                password.text.length >= 8
            }
        }
        /**
         * "abc" passes and "ab" fails.
         */
        private val isDisplayNameValid by lazy {
            // 3+ characters
            displayName.text.length > 2
        }

        companion object {
            /**
             * Starting state with empty fields, no looked-up methods and no error; its send
             * ignores every event.
             */
            val EMPTY = State(
                environmentName = null,
                email = TextFieldValue(),
                password = TextFieldValue(),
                displayName = TextFieldValue(),
                isDisplayNameAccepted = false,
                signInMethods = null,
                inProgress = false,
                error = null,
                send = {},
            )
        }
    }

    sealed interface Event : CircuitUiEvent {
        data class SetEmail(val value: TextFieldValue) : Event
        data class SetPassword(val value: TextFieldValue) : Event
        data class SetDisplayName(val value: TextFieldValue) : Event

        data object OnAdvancedEnvironmentClick : Event

        data object AcceptDisplayName : Event
        data object GetSignInMethods : Event
        data object SendSignInLink : Event
        data object SignIn : Event
        data object SignUp : Event

        data object GoBack : Event
    }
}
