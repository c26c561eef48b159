/*
 * Provides paged YouTube search and short lists of suggested videos, built on
 * YouTubeSearchService. searchVideos hands paging to YouTubeSearchSource, which calls back into
 * loadSearchResults, so page data flows from the service through the repository to the source.
 * Both suggestion methods first fetch the given video's details and derive either its category or
 * its tags. They then request one result more than needed, drop the given video and cap the list
 * at count. Any failure is logged and yields an empty list rather than an exception.
 */
package fm.here.core.features.youtube

import androidx.paging.Pager
import fm.here.api.features.youtube.data.YouTubeSearchResponse
import fm.here.api.features.youtube.service.YouTubeSearchService
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList
import fm.here.core.features.youtube.data.YouTubeVideoItem
import fm.here.core.features.youtube.data.toCore
import fm.here.core.util.BasicPager
import kotlinx.collections.immutable.PersistentList
import timber.log.Timber

class YouTubeSearchRepository(
    private val youTubeSearchService: YouTubeSearchService,
) {
    /**
     * Each time the pager's factory runs it creates a fresh YouTubeSearchSource bound to the same
     * query and to this repository.
     */
    fun searchVideos(query: String): Pager<String, YouTubeVideoItem> = BasicPager(
        pageSize = 10,
    ) {
        YouTubeSearchSource(
            query = query,
            youTubeSearchRepository = this,
        )
    }

    suspend fun findSuggestedVideosByCategory(
        videoId: String,
        count: Int,
    ): PersistentList<YouTubeVideoItem> {
        val categoryId = youTubeSearchService.getVideoDetails(videoId)
            .onFailure { log.e("Failed to get video categoryId: ${it.message}") }
            .getOrNull()
            ?.items
            ?.firstOrNull()
            ?.snippet
            ?.categoryId

        // categoryId is null when the details call fails, returns no items, or has no snippet
        // category; no second request is made in that case.
        if (categoryId == null) {
            log.e("Video categoryId is null")
            return emptyImmutableList()
        }

        // One extra result, since the source video itself is filtered out
        return youTubeSearchService.getVideosByCategory(categoryId, count + 1)
            .fold(
                onSuccess = { response ->
                    response.items
                        .filter { it.youTubeVideoId.videoId != videoId }
                        .take(count)
                        .map { it.toCore() }
                        .toImmutableList()
                },
                onFailure = {
                    log.e("Failed to get suggested videos by category: ${it.message}")
                    emptyImmutableList()
                },
            )
    }

    suspend fun findSuggestedVideosByTags(
        videoId: String,
        count: Int,
    ): PersistentList<YouTubeVideoItem> {
        // A failed details call or a video without tags gives an empty tag list, but unlike the
        // category path the search below still runs.
        val tags = youTubeSearchService.getVideoDetails(videoId)
            .onFailure { log.e("Failed to get video tags: ${it.message}") }
            .getOrNull()
            ?.items
            ?.firstOrNull()
            ?.snippet
            ?.tags
            ?: emptyList()

        // Only the first three tags are used, joined by spaces, so ["lofi", "jazz", "chill",
        // "study"] becomes "lofi jazz chill".
        val searchQuery = tags.take(3).joinToString(" ")
        // As with categories, count 5 requests 6 results, and take(count) trims back to 5 when the
        // given video is not among them.
        return youTubeSearchService.search(searchQuery, count + 1)
            .fold(
                onSuccess = { response ->
                    response.items
                        .filter { it.youTubeVideoId.videoId != videoId }
                        .take(count)
                        .map { it.toCore() }
                        .toImmutableList()
                },
                onFailure = {
                    log.e("Failed to get suggested videos by tags: ${it.message}")
                    emptyImmutableList()
                },
            )
    }

    /**
     * Used by YouTubeSearchSource.load; a null pageToken requests the first page of results.
     */
    internal suspend fun loadSearchResults(
        query: String,
        maxResults: Int,
        pageToken: String? = null,
    ): Result<YouTubeSearchResponse> = youTubeSearchService.search(
        query,
        maxResults,
        pageToken,
    )

    companion object {
        private val log get() = Timber.tag("YouTubeSearchRepo")
    }
}
