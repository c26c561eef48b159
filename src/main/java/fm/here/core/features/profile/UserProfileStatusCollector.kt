/*
 * Maps each profile state to a nullable status and sends it downstream, once per upstream value.
 */
package fm.here.core.features.profile

import fm.here.core.features.profile.data.UserProfileError
import fm.here.core.features.profile.data.UserProfileStatus
import kotlinx.coroutines.flow.FlowCollector

class UserProfileStatusCollector(private val collector: FlowCollector<UserProfileStatus?>) :
    FlowCollector<UserProfileState> {

    override suspend fun emit(value: UserProfileState) {
        val (profile, error) = value
        // A present profile decides the status even if an error is also set; the error is checked
        // only when the profile is null.
        val status = profile?.let {

            if (it.username.isNullOrBlank() || it.displayName.isNullOrBlank()) {
                UserProfileStatus.EXISTS_INCOMPLETE
            } else {
                UserProfileStatus.EXISTS_COMPLETE
            }
        } ?: when (error) {
            is UserProfileError.DoesNotExist -> UserProfileStatus.DOES_NOT_EXIST
            is UserProfileError.NoPermission -> null
            is UserProfileError.Unexpected -> null
            // A permission error, an unexpected error and no error at all each emit null rather
            // than being skipped.
            null -> null
        }
        return collector.emit(status)
    }
}
