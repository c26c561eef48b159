/*
 * Builds the image cache screen's state from the app's image loaders: one memory cache reading and
 * four disk cache readings, one per loader. Each reading comes from rememberAsCacheBytesState.
 * Each clear event goes back to the holder that produced that reading, while GoBack pops the
 * navigator. The constructor checks that the loaders share one memory cache, which is why only the
 * default loader's memory cache is read and cleared.
 */
package fm.here.advanced.features.imagecache

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.design.media.ImageLoaders

class ImageCachePresenter(
    private val imageLoaders: ImageLoaders,
    private val navigator: Navigator
) : Presenter<ImageCache.State> {

    /**
     * Construction fails with IllegalStateException if the avatar or picker loader holds a
     * different memory cache object, compared by identity (===), because the single memory row
     * would then misreport them.
     */
    init {
        check(
            imageLoaders.default.memoryCache ===
                imageLoaders.avatar.memoryCache
        ) {
            "We assume that memory cache is shared among ImageLoaders."
        }
        check(
            imageLoaders.default.memoryCache ===
                imageLoaders.picker.memoryCache
        ) {
            "We assume that memory cache is shared among ImageLoaders."
        }
    }

    @Composable
    override fun present(): ImageCache.State {

        val memoryCacheBytes = rememberAsCacheBytesState(
            cache = imageLoaders.default.memoryCache
        )

        val avatarCacheBytes = rememberAsCacheBytesState(
            cache = imageLoaders.avatar.diskCache
        )

        val defaultCacheBytes = rememberAsCacheBytesState(
            cache = imageLoaders.default.diskCache
        )

        val pickerCacheBytes = rememberAsCacheBytesState(
            cache = imageLoaders.picker.diskCache
        )

        val uiCacheBytes = rememberAsCacheBytesState(
            cache = imageLoaders.ui.diskCache
        )

        // Keyed on the presenter and all five holders, so the lambda is rebuilt whenever a holder
        // changes and never clears a holder that is no longer shown.
        val onEvent: (ImageCache.Event) -> Unit = remember(
            this,
            memoryCacheBytes,
            avatarCacheBytes,
            defaultCacheBytes,
            pickerCacheBytes,
            uiCacheBytes
        ) {
            { event -> when (event) {
                is ImageCache.Event.GoBack -> {
                    navigator.pop()
                }
                is ImageCache.Event.ClearMemoryCache -> {
                    memoryCacheBytes.clear()
                }
                is ImageCache.Event.ClearAvatarDiskCache -> {
                    avatarCacheBytes.clear()
                }
                is ImageCache.Event.ClearDefaultDiskCache -> {
                    defaultCacheBytes.clear()
                }
                is ImageCache.Event.ClearPickerDiskCache -> {
                    pickerCacheBytes.clear()
                }
                is ImageCache.Event.ClearUiDiskCache -> {
                    uiCacheBytes.clear()
                }
            }
            }
        }

        return ImageCache.State(
            memoryCache = memoryCacheBytes.value,
            avatarDiskCache = avatarCacheBytes.value,
            defaultDiskCache = defaultCacheBytes.value,
            pickerDiskCache = pickerCacheBytes.value,
            uiDiskCache = uiCacheBytes.value,
            send = onEvent
        )
    }
}
