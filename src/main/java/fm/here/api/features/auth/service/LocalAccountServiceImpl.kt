/*
 * Turns sessions from the session manager into LocalAccount values by fetching the matching
 * profile, and reports each operation's outcome as a Result. Restore, login and signup all pass
 * through profile, which loads the profile with the session's uid and token and then confirms that
 * session is still current; catching turns exceptions into failures but lets cancellation
 * propagate.
 */
package fm.here.api.features.auth.service

import fm.here.api.features.auth.session.LocalSession
import fm.here.api.features.auth.session.LocalSessionManager
import fm.here.api.features.profile.service.LocalProfileHttpException
import fm.here.api.features.profile.service.LocalProfileReader
import fm.here.base.data.UserId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.StateFlow

class LocalAccountServiceImpl(
    private val sessions: LocalSessionManager,
    private val profiles: LocalProfileReader,
    private val auth: LocalAuthClient,
) : LocalAccountService {
    override val sessionIssue: StateFlow<LocalSessionIssue?>
        get() = sessions.issue

    /**
     * A restored null session gives a successful null account, not a failure.
     */
    override suspend fun restore(): Result<LocalAccount?> =
        catching { sessions.restore().getOrThrow()?.let { profile(it) } }

    override suspend fun login(identifier: String, password: String): Result<LocalAccount> =
        catching { profile(sessions.login(identifier, password).getOrThrow()) }

    override suspend fun signup(email: String, password: String): Result<LocalAccount> =
        catching { profile(sessions.signup(email, password).getOrThrow()) }

    override suspend fun logout(): Result<Unit> = sessions.logout()

    override suspend fun requestPasswordReset(identifier: String): Result<Unit> =
        auth.requestPasswordReset(identifier)

    override suspend fun confirmPasswordReset(
        identifier: String,
        code: String,
        newPassword: String,
    ): Result<Unit> = catching {
        // Logout runs first, and if it fails the reset confirmation is never sent.
        sessions.logout().getOrThrow()
        auth.confirmPasswordReset(identifier, code, newPassword).getOrThrow()
    }

    private suspend fun profile(session: LocalSession): LocalAccount {
        val profile = profiles.fetch(session.uid, session.token).getOrElse { error ->
            if ((error.cause as? LocalProfileHttpException)?.statusCode == 401) {
                sessions.invalidate(session)
            }
            throw error
        }
        // The check is by reference: if the manager's current session is no longer this object,
        // the fetched profile is discarded, and the exception escapes catching instead of becoming
        // a failed Result.
        if (sessions.session.value !== session) {
            throw CancellationException("Session changed during profile loading")
        }
        return LocalAccount(session.uid, profile.displayName, profile.username)
    }

    // Cancellation is rethrown so it never ends up as a failed result.
    private suspend fun <T> catching(block: suspend () -> T): Result<T> =
        try { Result.success(block()) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
}
