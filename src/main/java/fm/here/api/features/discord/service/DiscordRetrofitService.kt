/*
 * Declares a Retrofit POST that sends a message body to a webhook; the caller supplies both the id
 * and token path segments and receives the raw response.
 */
package fm.here.api.features.discord.service

import fm.here.api.features.discord.data.DiscordMessageContent
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface DiscordRetrofitService {

    /**
     * Both path values are placed directly into the URL, so their order in a call determines which
     * segment each one fills.
     */
    @POST("webhooks/{webhookId}/{webhookToken}")
    suspend fun postMessage(
        @Path("webhookId") webhookId: String,
        @Path("webhookToken") webhookToken: String,
        @Body content: DiscordMessageContent
    ): Response<Unit>
}
