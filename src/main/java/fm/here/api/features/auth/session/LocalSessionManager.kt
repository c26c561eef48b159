/*
 * Keeps one local account session in observable state flows, persists its token through the store,
 * and hands network calls to the gateway. Each operation except invalidate first runs begin under
 * the mutex, which bumps generation, clears the in-memory session and issue, and returns the new
 * generation as its attempt number. Network work runs outside the lock, and its result is applied
 * under the lock only if requireCurrent finds no later begin. Non-cancellation errors come back as
 * Result.failure.
 */
package fm.here.api.features.auth.session

import fm.here.api.features.auth.data.AuthCredential
import fm.here.api.features.auth.service.LocalAuthHttpException
import fm.here.api.features.auth.service.LocalSessionIssue
import fm.here.api.features.auth.service.LocalSessionResponse
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class LocalSessionManager(
    private val gateway: LocalSessionGateway,
    private val store: LocalSessionStore
) {
    // Bumped on every session change so that older in-flight operations can detect they were superseded.
    private var generation = 0L

    private val mutex = Mutex()

    private val mutableSession = MutableStateFlow<LocalSession?>(null)
    val session: StateFlow<LocalSession?> = mutableSession.asStateFlow()

    private val mutableIssue = MutableStateFlow<LocalSessionIssue?>(null)
    val issue: StateFlow<LocalSessionIssue?> = mutableIssue.asStateFlow()

    /**
     * Provider credentials fail at once without calling begin, so the current session and stored
     * token stay untouched.
     */
    suspend fun signIn(credential: AuthCredential): Result<LocalSession> = when (credential) {
        is AuthCredential.EmailPassword -> login(credential.identifier, credential.password)
        is AuthCredential.Provider -> Result.failure(
            UnsupportedOperationException("Provider sign-in is unavailable for local accounts.")
        )
    }

    suspend fun signup(email: String, password: String): Result<LocalSession> =
        authenticate { gateway.signup(email, password) }

    suspend fun login(identifier: String, password: String): Result<LocalSession> =
        authenticate { gateway.login(identifier, password) }

    suspend fun logout(): Result<Unit> = catching {
        begin(clearStored = true)
    }

    /**
     * Unlike sign-in, this keeps the stored token, since it is what gets replayed to the gateway.
     */
    suspend fun restore(): Result<LocalSession?> = catching {
        val attempt = begin(clearStored = false)
        val token = store.read()
        if (token == null) {
            mutex.withLock { requireCurrent(attempt) }
            return@catching null
        }

        val result = gateway.restore(token)
        mutex.withLock {
            requireCurrent(attempt)
            val error = result.exceptionOrNull()
            // Only a 401 erases the stored token; other failures leave it so a later restore can
            // retry, and getOrThrow then turns any failure into Result.failure.
            if ((error as? LocalAuthHttpException)?.statusCode == 401) {
                withContext(NonCancellable) { store.write(null) }
            }
            val identity = result.getOrThrow()
            val restored = LocalSession(token = token, uid = identity.uid)
            mutableSession.value = restored
            restored
        }
    }

    suspend fun invalidate(expected: LocalSession): Result<Unit> = catching {
        mutex.withLock {
            val current = mutableSession.value
            // Identity comparison means a caller holding a session that a newer login has
            // replaced, even one with equal fields, cannot clear the newer one.
            if (current !== expected) return@withLock
            generation += 1
            mutableSession.value = null
            mutableIssue.value = LocalSessionIssue.Expired

            try {
                withContext(NonCancellable) { store.write(null) }
            } catch (error: Exception) {
                // The session is already null and generation bumped, so only the issue changes to
                // show that the token may still be on disk.
                mutableIssue.value = LocalSessionIssue.CleanupRequired
                throw error
            }
        }
    }

    private suspend fun authenticate(
        request: suspend () -> Result<LocalSessionResponse>
    ): Result<LocalSession> = catching {
        val attempt = begin(clearStored = true)
        val response = request().getOrThrow()
        mutex.withLock {
            // For example, a login that got attempt 5 but finishes after a logout moved generation
            // to 6 throws here and never writes its token.
            requireCurrent(attempt)
            // Running without cancellation keeps the stored token and the published session from
            // being split apart.
            withContext(NonCancellable) {
                store.write(response.token)
                LocalSession(token = response.token, uid = response.user.uid).also {
                    mutableSession.value = it
                }
            }
        }
    }

    private suspend fun begin(clearStored: Boolean): Long = mutex.withLock {
        generation += 1
        mutableSession.value = null
        if (clearStored) withContext(NonCancellable) { store.write(null) }
        mutableIssue.value = null
        generation
    }

    private fun requireCurrent(attempt: Long) {
        // Thrown as cancellation so catching rethrows it, and a superseded caller gets an
        // exception rather than a failed Result.
        if (attempt != generation) throw CancellationException("Session operation superseded")
    }

    // Like runCatching, but lets cancellation propagate instead of wrapping it.
    private suspend fun <T> catching(block: suspend () -> T): Result<T> = try {
        Result.success(block())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }
}
