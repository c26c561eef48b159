/*
 * Wraps a Giphy service so callers get results in core types. Each method forwards its arguments
 * to the matching service call, logs any failure under one shared tag, and converts a successful
 * payload. A failed Result passes through unchanged, and no state is kept between calls.
 */
package fm.here.core.features.giphy

import fm.here.api.features.giphy.service.GiphyService
import fm.here.core.features.giphy.data.GiphyResource
import fm.here.core.features.giphy.data.toCore
import timber.log.Timber

/**
 * Holds only the injected service; every method suspends, so it must be called from a coroutine.
 */
class GiphyRepository(
    private val giphyService: GiphyService
) {

    /**
     * limit and offset are passed on without checks, so a call with defaults asks the service for
     * 25 items from offset 0.
     */
    suspend fun searchGifs(
        query: String,
        limit: Int = 25,
        offset: Int = 0
    ): Result<List<GiphyResource>> {
        // onFailure runs before map, so only failures are logged and a success goes straight to
        // toCore; Result.map does not catch, so an exception thrown by toCore escapes instead of
        // becoming a failed Result.
        return giphyService.searchGifs(query, limit, offset)
            .onFailure { error ->
                log.e("Searching gifs failed: ${error.message}")
            }
            .map { it.toCore() }
    }

    suspend fun searchStickers(
        query: String,
        limit: Int = 25,
        offset: Int = 0
    ): Result<List<GiphyResource>> {
        return giphyService.searchStickers(query, limit, offset)
            .onFailure { error ->
                log.e("Searching stickers failed: ${error.message}")
            }
            .map { it.toCore() }
    }

    suspend fun searchText(
        query: String,
        limit: Int = 25,
        offset: Int = 0
    ): Result<List<GiphyResource>> {
        return giphyService.searchText(query, limit, offset)
            .onFailure { error ->
                log.e("Searching text failed: ${error.message}")
            }
            .map { it.toCore() }
    }

    suspend fun trendingGifs(
        limit: Int = 25,
        offset: Int = 0
    ): Result<List<GiphyResource>> {
        return giphyService.trendingGifs(limit, offset)
            .onFailure { error ->
                log.e("Trending gifs failed: ${error.message}")
            }
            .map { it.toCore() }
    }

    suspend fun trendingEmoji(
        limit: Int = 25,
        offset: Int = 0
    ): Result<List<GiphyResource>> {
        return giphyService.trendingEmoji(limit, offset)
            .onFailure { error ->
                log.e("Trending emojis failed: ${error.message}")
            }
            .map { it.toCore() }
    }

    suspend fun trendingStickers(
        limit: Int = 25,
        offset: Int = 0
    ): Result<List<GiphyResource>> {
        return giphyService.trendingStickers(limit, offset)
            .onFailure { error ->
                log.e("Trending stickers failed: ${error.message}")
            }
            .map { it.toCore() }
    }

    suspend fun trendingText(
        limit: Int = 25,
        offset: Int = 0
    ): Result<List<GiphyResource>> {
        return giphyService.trendingText(limit, offset)
            .onFailure { error ->
                log.e("Trending text failed: ${error.message}")
            }
            .map { it.toCore() }
    }

    suspend fun animateText(
        query: String,
        limit: Int = 25,
        offset: Int = 0
    ): Result<List<GiphyResource>> {
        return giphyService.animateText(query, limit, offset)
            .onFailure { error ->
                log.e("Searching text failed: ${error.message}")
            }
            .map { it.toCore() }
    }

    /**
     * The success value is reduced to its data field, a list of strings, with no conversion to
     * core types.
     */
    suspend fun getTrendingSearches(): Result<List<String>> {
        return giphyService.getTrendingSearches()
            .onFailure { error ->
                log.e("Failed to getTrendingSearches: ${error.message}")
            }
            .map { it.data }
    }

    companion object {
        /**
         * A getter rather than a stored value, because a Timber tag applies only to the next log
         * call, so each log line needs a freshly tagged tree.
         */
        private val log get() = Timber.tag("GiphyRepo")
    }
}
