/*
 * Gallery images and mixed media are exposed as two Paging pagers. Each pager's source calls back
 * into a private fetch, which asks the gallery service for an offset/limit slice, converts it with
 * toCore, logs any failure and returns the Result.
 */
package fm.here.core.features.gallery

import androidx.paging.Pager
import fm.here.api.features.gallery.service.GalleryService
import fm.here.core.features.gallery.data.LocalMedia
import fm.here.core.features.gallery.data.toCore
import fm.here.core.util.BasicPager
import timber.log.Timber

class GalleryRepository(private val galleryService: GalleryService) {

    /**
     * The factory lambda builds a fresh GallerySource each time it is called, and that source
     * forwards its offset and load size to fetchImages.
     */
    val imagePager: Pager<Int, LocalMedia> = BasicPager {
        GallerySource { offset, limit -> fetchImages(offset, limit) }
    }

    val mediaPager: Pager<Int, LocalMedia> = BasicPager {
        GallerySource { offset, limit -> fetchMedia(offset, limit) }
    }

    /**
     * The pagers never use these defaults, because GallerySource always passes both the offset and
     * the load size.
     */
    private suspend fun fetchImages(offset: Int = 0, limit: Int = 20): Result<List<LocalMedia>> {
        val result: Result<List<LocalMedia>> = galleryService.getImages(offset, limit).map { media ->
            media.toCore()
        }

        // A failure is logged twice, as a warning with the throwable and as an error with its
        // message. The Result is returned unchanged, so the source can turn it into a load error.
        result.onFailure { cause ->
            log.w(cause)
            log.e("Failed to query gallery: ${cause.message}")
        }

        return result
    }

    private suspend fun fetchMedia(offset: Int = 0, limit: Int = 20): Result<List<LocalMedia>> {
        val result: Result<List<LocalMedia>> = galleryService.getMedia(offset, limit).map { media ->
            media.toCore()
        }

        result.onFailure { cause ->
            log.w(cause)
            log.e("Failed to query gallery: ${cause.message}")
        }

        return result
    }

    companion object {
        /**
         * The getter re-tags Timber on every access, so each log call carries the GalleryRepo tag.
         */
        private val log get() = Timber.tag("GalleryRepo")
    }
}
