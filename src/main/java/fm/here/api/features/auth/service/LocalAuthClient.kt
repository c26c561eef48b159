/*
 * Wraps the auth API so each operation returns a Result instead of throwing. Every public method
 * runs its request inside call, which turns exceptions into failures but rethrows coroutine
 * cancellation. Each response passes through bodyOrThrow, which maps a non-2xx status to
 * LocalAuthHttpException. It then passes a check that raises LocalAuthProtocolException when
 * success is false or a required token or uid is blank.
 */
package fm.here.api.features.auth.service

import fm.here.api.features.auth.session.LocalSessionGateway

import java.util.concurrent.CancellationException

import kotlinx.serialization.json.Json

import retrofit2.Response

class LocalAuthClient(
    private val api: LocalAuthApi
) : LocalSessionGateway {
    /**
     * Lenient parser used only for error bodies, so unknown fields in the server's error JSON
     * don't make decoding fail.
     */
    private val errorJson = Json { ignoreUnknownKeys = true }

    override suspend fun login(identifier: String, password: String): Result<LocalSessionResponse> = call {
        api.login(LocalLoginRequest(identifier, password)).bodyOrThrow().validSession()
    }

    override suspend fun signup(email: String, password: String): Result<LocalSessionResponse> = call {
        api.signup(LocalSignupRequest(email, password)).bodyOrThrow().validSession()
    }

    override suspend fun restore(token: String): Result<LocalIdentityResponse> = call {
        // A blank token fails before any request is sent, and call turns the
        // IllegalArgumentException into a failed Result.
        require(token.isNotBlank()) { "A session token is required" }
        api.me(token).bodyOrThrow().also {
            if (!it.success || it.uid.isBlank()) throw LocalAuthProtocolException()
        }
    }

    suspend fun requestPasswordReset(identifier: String): Result<Unit> = call {
        api.requestPasswordReset(LocalResetRequest(identifier)).bodyOrThrow().requireSuccess()
    }

    suspend fun confirmPasswordReset(identifier: String, code: String, newPassword: String): Result<Unit> = call {
        api.confirmPasswordReset(LocalResetConfirmation(identifier, code, newPassword)).bodyOrThrow().requireSuccess()
    }

    private fun LocalSessionResponse.validSession(): LocalSessionResponse {
        // Even success=true with an empty token is rejected, so callers never receive an unusable
        // session.
        if (!success || token.isBlank() || user.uid.isBlank()) throw LocalAuthProtocolException()
        return this
    }

    private fun LocalMessageResponse.requireSuccess() {
        if (!success) throw LocalAuthProtocolException()
    }

    private fun <T> Response<T>.bodyOrThrow(): T {
        if (!isSuccessful) {
            // The error code is optional; an unparsable error body yields null.
            val errorCode = errorBody()?.use { body ->
                runCatching {
                    errorJson.decodeFromString<LocalAuthErrorResponse>(body.string()).code
                }.getOrNull()
            }
            throw LocalAuthHttpException(code(), errorCode)
        }
        // A 2xx response without a body is a protocol error, not a null result.
        return body() ?: throw LocalAuthProtocolException()
    }

    private suspend fun <T> call(block: suspend () -> T): Result<T> = try {
        Result.success(block())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }
}
