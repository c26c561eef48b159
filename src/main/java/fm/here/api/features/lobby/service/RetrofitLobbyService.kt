/*
 * Declares the Retrofit lobby endpoints as suspend calls that list rooms, leave a room or delete a
 * room by id.
 */
package fm.here.api.features.lobby.service

import fm.here.api.features.lobby.data.GetRoomsResponse
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface RetrofitLobbyService {
    /**
     * Without an explicit argument, the request sends limit=100.
     */
    @GET("rooms")
    suspend fun getRooms(
        @Query("limit") limit: Int = 100
    ): GetRoomsResponse

    @DELETE("room/{id}/leave")
    suspend fun leave(@Path("id") roomId: String)

    @DELETE("room/{id}")
    suspend fun delete(@Path("id") roomId: String)
}
