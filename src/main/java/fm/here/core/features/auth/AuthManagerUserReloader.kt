package fm.here.core.features.auth

import kotlinx.coroutines.delay

internal class AuthManagerUserReloader(private val manager: AuthManager) {

    // Reloads the user every five seconds for as long as refreshing is requested.
    suspend fun reload(shouldRefresh: Boolean) {
        if (!shouldRefresh) {
            return
        }

        // Never returns on its own; it ends only when the caller's coroutine is cancelled at the
        // delay. A failed reload is logged and the loop carries on.
        while (true) {
            delay(5000L)
            AuthManager.log.i("Reloading user..")
            manager.authService.reloadUser().exceptionOrNull()?.let { exception ->
                AuthManager.log.w("Failed to reloadUser: ${exception.message}")
            }
        }
    }

}
