/*
 * Builds Paging pagers: a general one with a configurable page size and placeholders turned off,
 * and a preview one whose source serves a fixed list. The preview source ignores keys, so every
 * load, including a refresh, returns the whole list as one page with no neighbours.
 */
package fm.here.core.util

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState

/**
 * Creates a standard [Pager] with the given [pageSize].
 *
 * @param pageSize The number of items to load per page, defaults to 50.
 * @param pagingSourceFactory A factory function that provides the [PagingSource] for the pager.
 * @return A [Pager] instance with the provided configuration.
 */
fun <K : Any, T : Any> BasicPager(
    pageSize: Int = 50,
    pagingSourceFactory: () -> PagingSource<K, T>
): Pager<K, T> {
    return Pager(
        config = PagingConfig(pageSize = pageSize, enablePlaceholders = false),
        pagingSourceFactory = pagingSourceFactory
    )
}

/**
 * A page size of 1 is only a config value here, since the single page always holds the entire
 * list.
 */
fun <K : Any, V : Any> previewPager(
    list: List<V> = emptyList()
): Pager<K, V> {
    return Pager(
        config = PagingConfig(pageSize = 1),
        initialKey = null,
        pagingSourceFactory = { PreviewPagingSource(data = list) }
    )
}

private class PreviewPagingSource<K : Any, V : Any>(
    val data: List<V>
) : PagingSource<K, V>() {
    /**
     * A null refresh key makes each refresh start over from the initial null key.
     */
    override fun getRefreshKey(state: PagingState<K, V>): K? = null

    /**
     * Both keys are null, so the pager sees nothing before or after this page and stops after one
     * load.
     */
    override suspend fun load(params: LoadParams<K>): LoadResult<K, V> = LoadResult.Page(
        data = data,
        prevKey = null,
        nextKey = null
    )
}
