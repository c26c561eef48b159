/*
 * Retrofit declarations for the local-auth HTTP endpoints; each returns the raw Response, so
 * callers must check the status and error body themselves.
 */
package fm.here.api.features.auth.service

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface LocalAuthApi {
    @POST("local-auth/signup")
    suspend fun signup(@Body request: LocalSignupRequest): Response<LocalSessionResponse>

    @POST("local-auth/login")
    suspend fun login(@Body request: LocalLoginRequest): Response<LocalSessionResponse>

    /**
     * Only this endpoint takes the session token, sent in the X-Auth-Token header instead of a
     * request body.
     */
    @GET("local-auth/me")
    suspend fun me(@Header("X-Auth-Token") token: String): Response<LocalIdentityResponse>

    @POST("local-auth/password-reset/request")
    suspend fun requestPasswordReset(
        @Body request: LocalResetRequest,
    ): Response<LocalMessageResponse>

    @POST("local-auth/password-reset/confirm")
    suspend fun confirmPasswordReset(
        @Body request: LocalResetConfirmation,
    ): Response<LocalMessageResponse>
}
