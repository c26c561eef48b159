/*
 * Retrofit declarations for YouTube Data API video search and video lookup by id.
 */
package fm.here.api.features.youtube.service

import fm.here.api.features.youtube.data.YouTubeSearchResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The YouTube Data API's search and videos lists, snippets only.
 */
interface YouTubeSearchRetrofitService {
    /**
     * The fixed query parts are in the path. Retrofit leaves out null query arguments, so q,
     * videoCategoryId or pageToken can be omitted.
     */
    @GET("youtube/v3/search?part=snippet&type=video")
    suspend fun search(
        @Query("key") apiKey: String,
        @Query("q") query: String?,
        @Query("videoCategoryId") categoryId: String?,
        @Query("maxResults") maxResults: Int,
        @Query("pageToken") pageToken: String?,
    ): YouTubeSearchResponse

    /**
     * The videos list reply is decoded with the search response type.
     */
    @GET("youtube/v3/videos?part=snippet")
    suspend fun videos(
        @Query("key") apiKey: String,
        @Query("id") videoId: String,
    ): YouTubeSearchResponse
}
