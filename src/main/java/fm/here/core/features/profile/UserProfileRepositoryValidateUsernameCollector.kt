/*
 * Turns each username string from an upstream flow into a Username status by calling the profile
 * service's validateUsername, logging the outcome, and emitting Valid or Invalid downstream, one
 * value at a time.
 */
package fm.here.core.features.profile

import android.util.Log
import fm.here.api.features.profile.data.ValidateUsernameException
import fm.here.core.features.profile.data.Username
import kotlinx.coroutines.flow.FlowCollector

class UserProfileRepositoryValidateUsernameCollector<T>(
    private val collector: FlowCollector<Username>,
    private val repository: UserProfileRepository
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Emitted values must be Strings; any other type throws ClassCastException here.
        val valueString: String = value as String

        val result = repository.profileService.validateUsername(valueString)

        val error: ValidateUsernameException? = result.error

        val status: Username = if (error != null) {
            val exception: ValidateUsernameException = error

            // Only Unexpected failures log at ERROR; every other validation failure logs at WARN.
            UserProfileRepository.log.log(
                when (exception) {
                    is ValidateUsernameException.Unexpected -> Log.ERROR
                    else -> Log.WARN
                },
                "Failed to validateUsername: ${exception.message}"
            )

            // Only Invalid failures carry a userMessage; other failures yield Invalid with a null
            // message.
            Username.Invalid(
                valueString,
                (exception as? ValidateUsernameException.Invalid)?.userMessage
            )
        } else {
            // Without an error the result must be present
            result.result!!

            UserProfileRepository.log.i("Validated username '$valueString'")

            Username.Valid(valueString)
        }

        collector.emit(status)
    }
}
