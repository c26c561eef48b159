package fm.here.api.features.profile.service

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

// Endpoints the local server answers for the edit-profile screen:
// username check, document read, theme list, profile patch and avatar upload.
interface LocalProfileEditApi {

    // Username availability.
    @POST("username/validate")
    suspend fun checkUsername(@Body request: LocalUsernameRequest): Response<LocalUsernameResponse>

    // Fetch one doc by path (same endpoint the profile read uses).
    @POST("local-firestore/get")
    suspend fun read(@Body request: LocalProfileRequest): Response<LocalProfileDocument>

    // The theme list.
    @GET("themes")
    suspend fun themes(): Response<LocalThemesResponse>

    // Patch the profile with the fields carried in the body.
    @PATCH("userProfiles/{id}")
    suspend fun update(
        @Path("id") userId: String,
        @Body request: LocalProfilePatchRequest,
    ): Response<LocalProfilePatchResponse>

    // Upload an avatar image as a raw body.
    @PUT("local-profile/avatar")
    suspend fun uploadAvatar(@Body image: RequestBody): Response<LocalAvatarUploadResponse>
}
