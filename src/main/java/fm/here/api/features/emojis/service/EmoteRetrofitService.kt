/*
 * Retrofit endpoints for emotes and sticker packs, resolved against the client's base URL. Both
 * write calls send their request object as the body and return nothing. Removal is a POST to
 * emotes/remove rather than a DELETE.
 */
package fm.here.api.features.emojis.service

import fm.here.api.features.emojis.data.AddEmoteRequest
import fm.here.api.features.emojis.data.EmotesResponse
import fm.here.api.features.emojis.data.RemoveEmoteRequest
import fm.here.api.features.emojis.data.StickerPacksResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface EmoteRetrofitService {

    @GET("emotes/stickerPacks")
    suspend fun getStickerPacks(): StickerPacksResponse

    @GET("emotes")
    suspend fun getEmotes(): EmotesResponse

    @POST("emotes")
    suspend fun addEmote(@Body body: AddEmoteRequest)

    @POST("emotes/remove")
    suspend fun removeEmote(@Body body: RemoveEmoteRequest)
}
