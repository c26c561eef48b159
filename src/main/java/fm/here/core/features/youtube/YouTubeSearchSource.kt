/*
 * Loads YouTube search results for one fixed query as pages keyed by string page tokens. Each load
 * asks the repository for loadSize results at the current token and maps them to YouTubeVideoItem.
 * The response's nextPageToken becomes the next key, while prevKey is always null, so paging moves
 * forward only.
 */
package fm.here.core.features.youtube

import androidx.paging.PagingSource
import androidx.paging.PagingState
import fm.here.core.features.youtube.data.YouTubeVideoItem
import fm.here.core.features.youtube.data.toCore

class YouTubeSearchSource(
    private val query: String,
    private val youTubeSearchRepository: YouTubeSearchRepository,
) : PagingSource<String, YouTubeVideoItem>() {
    /**
     * Returning null makes a refresh start again from the first page instead of the last viewed
     * position.
     */
    override fun getRefreshKey(
        state: PagingState<String, YouTubeVideoItem>,
    ): String? = null

    override suspend fun load(
        params: LoadParams<String>,
    ): LoadResult<String, YouTubeVideoItem> {
        // A blank query produces one empty page with no keys, so no request is made and paging
        // stops.
        if (query.isBlank()) {
            return LoadResult.Page(emptyList(), prevKey = null, nextKey = null)
        }

        val loadSize = params.loadSize
        val key = params.key

        return youTubeSearchRepository.loadSearchResults(
            query,
            loadSize,
            key,
        ).fold(
            onSuccess = { response ->
                LoadResult.Page(
                    data = response.items.map { it.toCore() },
                    prevKey = null,
                    nextKey = response.nextPageToken,
                )
            },
            onFailure = { error ->
                LoadResult.Error(error)
            },
        )
    }
}
