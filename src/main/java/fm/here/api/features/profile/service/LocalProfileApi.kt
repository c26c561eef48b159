package fm.here.api.features.profile.service

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

// Profile calls made against the local server.
interface LocalProfileApi {

    // Reads a raw document by its path; the reply says whether it exists.
    @POST("local-firestore/get")
    suspend fun get(
        @Header("X-Auth-Token") token: String,
        @Body request: LocalProfileRequest,
    ): Response<LocalProfileDocument>
}
