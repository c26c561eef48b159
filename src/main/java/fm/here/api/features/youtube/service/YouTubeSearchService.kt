/*
 * Passes the stored API key into each YouTube request and returns every reply wrapped in a Result
 * by runRetrofitCatching.
 */
package fm.here.api.features.youtube.service

import fm.here.api.features.youtube.data.YouTubeSearchResponse
import fm.here.api.util.runRetrofitCatching

class YouTubeSearchService(
    private val apiKey: String,
    private val retrofitService: YouTubeSearchRetrofitService,
) {
    /**
     * A null pageToken asks for the first page; a token from an earlier reply continues from that
     * point.
     */
    suspend fun search(query: String, maxResults: Int, pageToken: String? = null): Result<YouTubeSearchResponse> =
        runRetrofitCatching { retrofitService.search(apiKey, query, null, maxResults, pageToken) }

    /**
     * The query is null, so only the category filters the results, and the request always starts
     * at the first page.
     */
    suspend fun getVideosByCategory(categoryId: String, maxResults: Int): Result<YouTubeSearchResponse> =
        runRetrofitCatching { retrofitService.search(apiKey, null, categoryId, maxResults, null) }

    /** The video's own entry, with its category and tags in the snippet. */
    suspend fun getVideoDetails(videoId: String): Result<YouTubeSearchResponse> =
        runRetrofitCatching { retrofitService.videos(apiKey, videoId) }
}
