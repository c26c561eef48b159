/*
 * Exposes a Coil disk cache's limit and current size as read-only Compose state, read at
 * construction and refreshed only through clear().
 */
package fm.here.advanced.features.imagecache

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import coil.disk.DiskCache

internal class DiskCacheAsCacheBytesState(
  private val cache: DiskCache?,
  private val mutableState: MutableState<ImageCache.State.CacheBytes> =
    mutableStateOf(cache.toCacheBytes())
) : State<ImageCache.State.CacheBytes> by mutableState {

  companion object {
    private fun DiskCache?.toCacheBytes(): ImageCache.State.CacheBytes = ImageCache.State.CacheBytes(
      maxBytes = this?.maxSize,
      usedBytes = this?.size
    )
  }

  fun clear() {
    cache?.clear()
    // Re-reading after clear() lets observers recompose; a null cache gives both fields null.
    mutableState.value = cache.toCacheBytes()
  }

}
