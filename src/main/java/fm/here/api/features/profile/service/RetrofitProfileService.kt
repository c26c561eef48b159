/*
 * Declares the profile, username, theme and user card HTTP calls as suspending Retrofit methods.
 * Paths resolve against the Retrofit base URL, and bodies go through its configured converter.
 */
package fm.here.api.features.profile.service

import fm.here.api.features.profile.data.CreateUserCardResponse
import fm.here.api.features.profile.data.GenerateUsernameRequest
import fm.here.api.features.profile.data.GenerateUsernameResponse
import fm.here.api.features.profile.data.ProfileThemesResponse
import fm.here.api.features.profile.data.UpdateUserProfileRequest
import fm.here.api.features.profile.data.UserSearchResponse
import fm.here.api.features.profile.data.ValidateUsernameRequest

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The Retrofit driven profile service.
 */
interface RetrofitProfileService {
    /**
     * userId fills the path segment. With no return type, success means only that no HTTP error
     * was thrown.
     */
    @PATCH("userProfiles/{userId}")
    suspend fun update(@Path("userId") userId: String, @Body request: UpdateUserProfileRequest)

    /**
     * query travels as the searchQuery URL parameter, encoded by Retrofit.
     */
    @GET("userProfiles")
    suspend fun search(@Query("searchQuery") query: String): UserSearchResponse

    @POST("username/generate")
    suspend fun generateUsername(@Body body: GenerateUsernameRequest): GenerateUsernameResponse

    /**
     * Returns no value, so a rejected name shows only as a thrown HTTP error.
     */
    @POST("username/validate")
    suspend fun validateUsername(@Body body: ValidateUsernameRequest)

    @GET("themes")
    suspend fun fetchThemes(): ProfileThemesResponse

    @POST("user/cards")
    suspend fun createUserCard(): CreateUserCardResponse

    /**
     * cardId is placed in the path.
     */
    @DELETE("user/cards/{cardId}")
    suspend fun deleteUserCard(@Path("cardId") cardId: String)
}
