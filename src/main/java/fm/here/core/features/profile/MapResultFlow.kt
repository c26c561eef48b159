/*
 * Turns a flow of API profile results into core ResultWithError values. A value without an error
 * has its profile converted with toCore. A value with an error is logged and becomes a null result
 * paired with a UserProfileError.
 */
package fm.here.core.features.profile

import fm.here.api.features.profile.data.UserProfileException
import fm.here.base.data.ResultOrError
import fm.here.base.data.ResultWithError
import fm.here.core.features.profile.data.UserProfile
import fm.here.core.features.profile.data.UserProfileError
import fm.here.core.features.profile.data.toCore
import fm.here.core.features.profile.data.toUserProfileError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import fm.here.api.features.profile.data.UserProfile as ApiUserProfile

internal class MapResultFlow(
    private val flow: Flow<ResultOrError<ApiUserProfile, Exception>>,
) : Flow<ResultWithError<UserProfile, UserProfileError>> {

    override suspend fun collect(collector: FlowCollector<ResultWithError<UserProfile, UserProfileError>>) {
        return flow.collect {
            collector.emit(
                when (val error = it.error) {
                    // A null error is taken to mean the result is present, and the !! throws if
                    // both are null.
                    null -> ResultWithError(it.result!!.toCore())
                    else -> {
                        // Any exception that is not a UserProfileException makes this cast throw,
                        // which ends the collection.
                        error as UserProfileException
                        UserProfileRepository.log.w("Failed to observe: ${error.message}")
                        // The error-level line records only the exception's class name, while the
                        // warning above carries the message.
                        UserProfileRepository.log.e("Failed to observe: ${error.javaClass.simpleName}")

                        ResultWithError(null, error.toUserProfileError())
                    }
                },
            )
        }
    }
}
