package fm.here.api.features.giphy.data

import kotlinx.serialization.Serializable

/**
 * The search terms trending on Giphy, most popular first.
 */
@Serializable
data class GiphyTrendingSearchesResponse(
    val data: List<String> = emptyList(),
)
