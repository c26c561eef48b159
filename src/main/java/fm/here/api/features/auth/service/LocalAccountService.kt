/*
 * Declares the local-account session operations, each returning a Result, alongside a state flow
 * exposing the current session issue, if any.
 */
package fm.here.api.features.auth.service

import kotlinx.coroutines.flow.StateFlow

interface LocalAccountService {
    val sessionIssue: StateFlow<LocalSessionIssue?>

    suspend fun signup(email: String, password: String): Result<LocalAccount>

    suspend fun login(identifier: String, password: String): Result<LocalAccount>

    /**
     * Restore can succeed with null rather than an account.
     */
    suspend fun restore(): Result<LocalAccount?>

    suspend fun requestPasswordReset(identifier: String): Result<Unit>

    suspend fun confirmPasswordReset(
        identifier: String,
        code: String,
        newPassword: String,
    ): Result<Unit>

    suspend fun logout(): Result<Unit>
}
