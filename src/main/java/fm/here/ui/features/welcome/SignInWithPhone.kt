/*
 * Defines the phone sign-in screen's Circuit contract: an immutable State snapshot that holds the
 * text inputs, auth progress and a send callback, and a sealed set of Event values that are passed
 * through that callback.
 */
package fm.here.ui.features.welcome

import androidx.compose.ui.text.input.TextFieldValue
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.ui.data.PhoneAuthState

object SignInWithPhone {
    data class State(
        val environmentName: String?,
        val phoneAuthState: PhoneAuthState,
        val phoneNumber: TextFieldValue,
        val phoneNumberE164: String?,
        val verificationCode: TextFieldValue,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Starting value: auth is NotStarted, both text fields are empty, the E.164 number and
             * environment are null, and send ignores every event.
             */
            val EMPTY = State(
                environmentName = null,
                phoneAuthState = PhoneAuthState.NotStarted,
                phoneNumber = TextFieldValue(),
                phoneNumberE164 = null,
                verificationCode = TextFieldValue(),
                send = {},
            )
        }
    }

    sealed interface Event : CircuitUiEvent {
        data object GoBack : Event

        data class SetPhoneNumber(val value: TextFieldValue) : Event

        data object ResendVerificationCode : Event

        /**
         * Carries the number already converted to E.164, separate from the raw TextFieldValue kept
         * in State.
         */
        data class BeginAuthentication(
            val phoneNumberE164: String,
        ) : Event

        data class SetVerificationCode(val value: TextFieldValue) : Event

        data object OnAdvancedEnvironmentClick : Event
    }
}
