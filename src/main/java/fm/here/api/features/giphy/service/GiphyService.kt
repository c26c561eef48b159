/*
 * Forwards each Giphy search, trending and text-animation request to the injected
 * GiphyRetrofitService and returns whatever runRetrofitCatching makes of that call. The methods
 * share no state beyond that service, so they can be called in any order or at the same time.
 */
package fm.here.api.features.giphy.service

import fm.here.api.util.runRetrofitCatching

class GiphyService(private val giphyRetrofitService: GiphyRetrofitService) {

    /**
     * Limit and offset go to the Retrofit call unchanged, so a second page of 25 results is limit
     * 25, offset 25.
     */
    suspend fun searchGifs(query: String, limit: Int = DefaultLimit, offset: Int = DefaultOffset) =
        runRetrofitCatching {
            giphyRetrofitService.searchGif(query, limit, offset)
        }

    suspend fun searchStickers(query: String, limit: Int = DefaultLimit, offset: Int = DefaultOffset) =
        runRetrofitCatching {
            giphyRetrofitService.searchStickers(query, limit, offset)
        }

    suspend fun searchText(query: String, limit: Int = DefaultLimit, offset: Int = DefaultOffset) =
        runRetrofitCatching {
            giphyRetrofitService.searchText(query, limit, offset)
        }

    suspend fun trendingEmoji(limit: Int = DefaultLimit, offset: Int = DefaultOffset) =
        runRetrofitCatching {
            giphyRetrofitService.loadEmoji(limit, offset)
        }

    suspend fun trendingGifs(limit: Int = DefaultLimit, offset: Int = DefaultOffset) =
        runRetrofitCatching {
            giphyRetrofitService.loadTrendingGifs(limit, offset)
        }

    suspend fun trendingStickers(limit: Int = DefaultLimit, offset: Int = DefaultOffset) =
        runRetrofitCatching {
            giphyRetrofitService.loadTrendingStickers(limit, offset)
        }

    suspend fun trendingText(limit: Int = DefaultLimit, offset: Int = DefaultOffset) =
        runRetrofitCatching {
            giphyRetrofitService.loadTrendingText(limit, offset)
        }

    /**
     * Takes the same query and paging arguments as searchText but delegates to the animateText
     * endpoint.
     */
    suspend fun animateText(query: String, limit: Int = DefaultLimit, offset: Int = DefaultOffset) =
        runRetrofitCatching {
            giphyRetrofitService.animateText(query, limit, offset)
        }

    /**
     * The only method here that takes no paging arguments.
     */
    suspend fun getTrendingSearches() =
        runRetrofitCatching {
            giphyRetrofitService.getTrendingSearches()
        }

    /**
     * Every paged method defaults to these values, so paging starts at the first result.
     */
    companion object {
        const val DefaultLimit = 25
        const val DefaultOffset = 0
    }
}
