package fm.here.api.features.auth.session

import fm.here.api.features.auth.service.LocalIdentityResponse
import fm.here.api.features.auth.service.LocalSessionResponse

/**
 * Declares the backend calls for local accounts: signup by email, login by identifier, and
 * restoring an identity from a stored token, each reporting failure through Result.
 */
interface LocalSessionGateway {
    suspend fun signup(email: String, password: String): Result<LocalSessionResponse>
    suspend fun login(identifier: String, password: String): Result<LocalSessionResponse>
    suspend fun restore(token: String): Result<LocalIdentityResponse>
}
