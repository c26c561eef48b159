/*
 * Collects results of current-user observation and mirrors them into the manager's user state.
 */
package fm.here.core.features.auth

import fm.here.api.features.auth.data.User
import fm.here.core.features.auth.data.toCore
import kotlinx.coroutines.flow.FlowCollector

internal class AuthManagerUserObserver(private val manager: AuthManager) : FlowCollector<Result<User?>> {

    /**
     * On success the state takes the converted user, or null when signed out; on failure the
     * previous value stays and only the error is logged.
     */
    override suspend fun emit(value: Result<User?>) {
        if (value.isSuccess) {
            manager._user.value = value.getOrNull()?.toCore()
        }

        value.exceptionOrNull()?.let { exception ->
            AuthManager.log.e("Failed to observe current user: ${exception.message}")
        }
    }

}
