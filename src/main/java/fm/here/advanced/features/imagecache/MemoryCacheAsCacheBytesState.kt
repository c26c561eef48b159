/*
 * Holds a Coil memory cache's size and max size as Compose state, reading them once at
 * construction and again after clear, so readers see the emptied cache; a null cache gives null
 * sizes.
 */
package fm.here.advanced.features.imagecache

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import coil.memory.MemoryCache
import fm.here.advanced.features.imagecache.ImageCache.State.CacheBytes

class MemoryCacheAsCacheBytesState(
    private val cache: MemoryCache?,
    private val mutableState: MutableState<CacheBytes> = mutableStateOf(cache.toCacheBytes())
) : State<CacheBytes> by mutableState {

    fun clear() {
        cache?.clear()
        mutableState.value = cache.toCacheBytes()
    }

    companion object {

        private fun MemoryCache?.toCacheBytes(): CacheBytes = CacheBytes(
            maxBytes = this?.maxSize?.toLong(),
            usedBytes = this?.size?.toLong()
        )
    }
}
