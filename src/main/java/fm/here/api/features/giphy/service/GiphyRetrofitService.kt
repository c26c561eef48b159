/*
 * Retrofit declarations for Giphy's search, trending, emoji, animated-text and
 * trending-search-term endpoints. Every endpoint except the last returns a GiphyResponse and pages
 * with limit and offset.
 */
package fm.here.api.features.giphy.service

import fm.here.api.features.giphy.data.GiphyResponse
import fm.here.api.features.giphy.data.GiphyTrendingSearchesResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Giphy's public API; GiphyInterceptor adds the API key to every call.
 */
interface GiphyRetrofitService {
    /**
     * limit is the page size and offset is the index of the first result, so the second page of 25
     * uses limit 25 and offset 25.
     */
    @GET("v1/gifs/search")
    suspend fun searchGif(@Query("q") query: String, @Query("limit") limit: Int, @Query("offset") offset: Int): GiphyResponse

    @GET("v1/stickers/search")
    suspend fun searchStickers(@Query("q") query: String, @Query("limit") limit: Int, @Query("offset") offset: Int): GiphyResponse

    @GET("v1/text/search")
    suspend fun searchText(@Query("q") query: String, @Query("limit") limit: Int, @Query("offset") offset: Int): GiphyResponse

    /**
     * Emoji come from the v2 API and take no query.
     */
    @GET("v2/emoji")
    suspend fun loadEmoji(@Query("limit") limit: Int, @Query("offset") offset: Int): GiphyResponse

    @GET("v1/gifs/trending")
    suspend fun loadTrendingGifs(@Query("limit") limit: Int, @Query("offset") offset: Int): GiphyResponse

    @GET("v1/stickers/trending")
    suspend fun loadTrendingStickers(@Query("limit") limit: Int, @Query("offset") offset: Int): GiphyResponse

    @GET("v1/text/trending")
    suspend fun loadTrendingText(@Query("limit") limit: Int, @Query("offset") offset: Int): GiphyResponse

    /**
     * The text to animate goes in the m parameter, not in q.
     */
    @GET("v1/text/animate")
    suspend fun animateText(@Query("m") query: String, @Query("limit") limit: Int, @Query("offset") offset: Int): GiphyResponse

    /**
     * Takes no paging parameters; if the reply has no data, the list decodes as empty.
     */
    @GET("v1/trending/searches")
    suspend fun getTrendingSearches(): GiphyTrendingSearchesResponse
}
