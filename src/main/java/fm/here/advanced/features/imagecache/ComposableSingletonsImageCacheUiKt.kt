/*
 * Keeps the fixed composable lambdas for the image cache screen as shared values: headers for the
 * memory and disk sections, a delete icon for each clearable cache, and a preview. The preview
 * feeds ImageCacheContent sample figures, e.g. memory at 1234 * 1024 = 1,263,616 of 5 * 1024 *
 * 1000 = 5,120,000 bytes, and an avatar disk cache at exactly its 1,024,000-byte limit, with a
 * send that does nothing.
 */
package fm.here.advanced.features.imagecache

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import fm.here.advanced.R
import fm.here.design.components.HeaderRow
import fm.here.design.components.Icon

internal object ComposableSingletonsImageCacheUiKt {
  /**
   * These lambdas are object properties, so each is built once and the same instance is passed on
   * every composition.
   */
  val memoryHeader: @Composable (LazyItemScope.() -> Unit) = {
    HeaderRow(title = { "MEMORY" })
  }

  val clearMemoryCacheIcon: @Composable (() -> Unit) = {
    Icon(painterResource(R.drawable.ic_delete_forever), contentDescription = "Clear")
  }

  val diskHeader: @Composable (LazyItemScope.() -> Unit) = {
    HeaderRow(title = { "DISK" })
  }

  /**
   * Each disk cache row gets its own icon value, although all four draw the same delete drawable
   * labelled Clear.
   */
  val clearAvatarDiskCacheIcon: @Composable (() -> Unit) = {
    Icon(painterResource(R.drawable.ic_delete_forever), contentDescription = "Clear")
  }

  val clearDefaultDiskCacheIcon: @Composable (() -> Unit) = {
    Icon(painterResource(R.drawable.ic_delete_forever), contentDescription = "Clear")
  }

  val clearPickerDiskCacheIcon: @Composable (() -> Unit) = {
    Icon(painterResource(R.drawable.ic_delete_forever), contentDescription = "Clear")
  }

  val clearUiDiskCacheIcon: @Composable (() -> Unit) = {
    Icon(painterResource(R.drawable.ic_delete_forever), contentDescription = "Clear")
  }

  // Sample state for the content preview
  val imageCacheContentPreview: @Composable (() -> Unit) = {
    ImageCacheContent(
      state = ImageCache.State(
        memoryCache = ImageCache.State.CacheBytes(
          maxBytes = 5 * 1024 * 1000L,
          usedBytes = 1234 * 1024L
        ),
        avatarDiskCache = ImageCache.State.CacheBytes(
          maxBytes = 1000 * 1024L,
          usedBytes = 1000 * 1024L
        ),
        defaultDiskCache = ImageCache.State.CacheBytes(
          maxBytes = 1000 * 1024L,
          usedBytes = 100 * 1024L
        ),
        pickerDiskCache = ImageCache.State.CacheBytes(
          maxBytes = 2000 * 1024L,
          usedBytes = 200 * 1024L
        ),
        uiDiskCache = ImageCache.State.CacheBytes(
          maxBytes = 3000 * 1024L,
          usedBytes = 300 * 1024L
        ),
        send = {}
      )
    )
  }
}
