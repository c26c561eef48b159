/*
 * Gallery items are paged by numeric offset: each key is an item offset, each load asks the
 * supplied loader for loadSize items starting there, and a refresh restarts at a page boundary.
 */
package fm.here.core.features.gallery

import androidx.paging.PagingSource
import androidx.paging.PagingState
import fm.here.core.features.gallery.data.LocalMedia

internal class GallerySource(
    private val onLoad: suspend (offset: Int, limit: Int) -> Result<List<LocalMedia>>
) : PagingSource<Int, LocalMedia>() {
    override fun getRefreshKey(state: PagingState<Int, LocalMedia>): Int? {
        // With anchor 45 and pageSize 20, this gives page 2, so the refresh starts at offset 40.
        // With no anchor, the key is null and load starts at 0.
        return state.anchorPosition?.let { anchor: Int ->
            val anchorPage = anchor / state.config.pageSize
            anchorPage * state.config.pageSize
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, LocalMedia> {
        val offset = params.key ?: 0
        // A previous key exists only when a whole loadSize fits before the offset, and a next key
        // only when the page came back full. For example, offset 40, loadSize 20 and 20 items give
        // keys 20 and 60, while 7 items end the paging.
        return onLoad(offset, params.loadSize).fold(
            onSuccess = { data ->
                LoadResult.Page(data, if (offset >= params.loadSize) offset - params.loadSize else null, if (data.size == params.loadSize) offset + params.loadSize else null)
            },
            onFailure = { error ->
                LoadResult.Error(error)
            }
        )
    }
}
