/*
 * Holds the Circuit state and events for a phone-number screen: a presenter emits State, and the
 * UI reports user input back by calling State.send with an Event.
 */
package fm.here.ui.features.settings

import androidx.compose.ui.text.input.TextFieldValue
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.ui.data.PhoneAuthState

object AddPhone {
    data class State(
        val phoneAuthState: PhoneAuthState,
        val phoneNumber: TextFieldValue,
        val phoneNumberE164: String?,
        val verificationCode: TextFieldValue,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Starting state whose send does nothing, so events sent before the presenter supplies
             * a real state are ignored.
             */
            val EMPTY = State(
                phoneAuthState = PhoneAuthState.NotStarted,
                phoneNumber = TextFieldValue(),
                phoneNumberE164 = null,
                verificationCode = TextFieldValue(),
                send = { },
            )
        }
    }

    sealed interface Event : CircuitUiEvent {
        data class BeginAuthentication(val phoneNumberE164: String) : Event
        data object GoBack : Event
        data object ResendVerificationCode : Event
        /**
         * Takes the whole TextFieldValue, so cursor and selection travel with the text.
         */
        data class SetPhoneNumber(val value: TextFieldValue) : Event
        data class SetVerificationCode(val value: TextFieldValue) : Event
    }
}
