package fm.here.ui.data

import fm.here.core.features.auth.data.AuthError
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Represents the state of the phone authentication flow.
 *
 * This sealed interface defines all possible states during the phone number authentication process,
 * from initial state through verification code sending, authentication, and completion.
 */
sealed interface PhoneAuthState {
    /**
     * Initial state before phone authentication begins.
     *
     * In this state, the user has not yet initiated the phone authentication process.
     */
    data object NotStarted : PhoneAuthState

    /**
     * Represents states that are part of the phone authentication process.
     * This interface encompasses states before verification is complete,
     * including sending the verification code and authenticating it.
     */
    sealed interface InProgress : PhoneAuthState {
        /**
         * Declared on InProgress so every in-progress state exposes the number without matching on
         * the subtype. Complete.Failed declares its own copy because it is not InProgress, and
         * Succeeded carries no number.
         */
        val phoneNumberE164: String

        /**
         * Initial state after starting phone authentication.
         * This is an intermediate step before the verification code is sent.
         *
         * @property phoneNumberE164 The phone number in E.164 format to which the code will be sent
         */
        data class Initiated(
            override val phoneNumberE164: String,
        ) : InProgress

        /**
         * Represents the state after a verification code has been successfully sent.
         *
         * @property phoneNumberE164 The phone number in E.164 format to which the code was sent
         * @property verificationId Unique identifier for this verification request
         * @property triggerResend Function to trigger a resend of the verification code
         * @property canResend Whether the user can request a code resend
         * @property error Optional error from the most recent authentication attempt
         */
        data class VerificationCodeSent(
            override val phoneNumberE164: String,
            val verificationId: String,
            val triggerResend: () -> Unit,
            val canResend: Boolean,
            val error: AuthError?,
        ) : InProgress

        /**
         * State during active authentication with a verification code.
         *
         * @property phoneNumberE164 The phone number in E.164 format being verified
         * @property verificationId Unique identifier for this verification request
         * @property verificationCode The code being submitted for verification
         * @property triggerResend Function to trigger a resend of the verification code if needed
         */
        data class Authenticating(
            override val phoneNumberE164: String,
            val verificationId: String,
            val verificationCode: String,
            val triggerResend: () -> Unit,
        ) : InProgress
    }

    /**
     * Represents the possible end states of the phone authentication process.
     *
     * This sealed interface defines all possible outcomes of the phone authentication flow,
     * either successful completion or failure with specific error information.
     */
    sealed interface Complete : PhoneAuthState {
        /**
         * Represents a successful phone authentication.
         */
        data object Succeeded : Complete

        /**
         * Represents a failed phone authentication with error details.
         *
         * @property phoneNumberE164 The phone number in E.164 format that this error occurred with
         * @property error The specific authentication error that caused the failure
         */
        data class Failed(
            val phoneNumberE164: String,
            val error: AuthError,
        ) : Complete
    }

    /**
     * Limits shared by the flow. The resend delay is internal to this module, while the code
     * length and timeout are public compile-time constants.
     */
    companion object {
        /**
         * Duration to wait before allowing another verification code to be sent.
         * Duration is 10 seconds.
         */
        internal val VerificationCodeResendDelay: Duration = 10.seconds

        /**
         * Expected number of characters in a verification code.
         */
        const val VerificationCodeLength: Int = 6
        /**
         * Evaluates to 30: sixty times one is 60, and integer division by 2 gives 30 seconds.
         */
        const val VerificationTimeoutSeconds = ((60) * 1) / 2
    }
}
