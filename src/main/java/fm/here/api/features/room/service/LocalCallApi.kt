/*
 * Declares Retrofit suspend calls for a room's media session: TURN credentials, the room's video
 * server, and PUT/DELETE pairs that start and end a call or a screenshare. Returning Response
 * means non-success HTTP statuses reach the caller to check instead of being thrown.
 */
package fm.here.api.features.room.service

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface LocalCallApi {
    @GET("local-auth/turn-credentials")
    suspend fun credentials(): Response<LocalIceResponse>

    @GET("room/{id}/videoServer")
    suspend fun server(@Path("id") roomId: String, @Query("tz") timezone: String): Response<LocalVideoServerResponse>

    @PUT("local-rooms/{id}/call")
    suspend fun publishMedia(@Path("id") roomId: String, @Body request: LocalCallMediaRequest): Response<LocalCallMediaResponse>

    /**
     * Both DELETE endpoints name the session by callId in the query and share
     * LocalCallLeaveResponse.
     */
    @DELETE("local-rooms/{id}/call")
    suspend fun leave(@Path("id") roomId: String, @Query("callId") callId: String): Response<LocalCallLeaveResponse>

    @PUT("local-rooms/{id}/screenshare")
    suspend fun shareScreen(@Path("id") roomId: String, @Body request: LocalScreenshareRequest): Response<LocalScreenshareResponse>

    @DELETE("local-rooms/{id}/screenshare")
    suspend fun stopScreenshare(@Path("id") roomId: String, @Query("callId") callId: String): Response<LocalCallLeaveResponse>
}
