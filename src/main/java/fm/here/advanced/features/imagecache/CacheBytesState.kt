/*
 * Creates a byte-usage state holder for a Coil memory or disk cache, kept across recompositions by
 * remember.
 */
package fm.here.advanced.features.imagecache

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import coil.disk.DiskCache
import coil.memory.MemoryCache

/**
 * remember has no key, so a different cache passed on a later recomposition still gets the first
 * holder.
 */
@Composable
internal fun rememberAsCacheBytesState(cache: MemoryCache?): MemoryCacheAsCacheBytesState =
  remember { MemoryCacheAsCacheBytesState(cache) }

@Composable
internal fun rememberAsCacheBytesState(cache: DiskCache?): DiskCacheAsCacheBytesState =
  remember { DiskCacheAsCacheBytesState(cache) }
