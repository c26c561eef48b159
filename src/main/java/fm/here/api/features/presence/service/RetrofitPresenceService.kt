/*
 * Declares a suspending Retrofit GET call to the "online" endpoint that fetches the online status
 * of a batch of user ids.
 */
package fm.here.api.features.presence.service

import fm.here.api.features.presence.data.GetOnlineStatusResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface RetrofitPresenceService {

    @GET(value = "online")
    suspend fun getOnlineStatus(
        @Query(value = "uids") userIds: List<String>,
    ): GetOnlineStatusResponse
}
