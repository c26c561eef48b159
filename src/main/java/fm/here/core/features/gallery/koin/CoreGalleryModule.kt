/*
 * Registers a single shared GalleryRepository in Koin, built from whatever GalleryService the
 * graph provides.
 */
package fm.here.core.features.gallery.koin

import fm.here.api.features.gallery.service.GalleryService
import fm.here.core.features.gallery.GalleryRepository
import org.koin.dsl.module

val CoreGalleryModule = module {
    single {
        GalleryRepository(
            get<GalleryService>()
        )
    }
}
