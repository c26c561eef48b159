/*
 * Registers one shared GalleryService, built from the Koin-provided Context and the IO dispatcher.
 */
package fm.here.api.features.gallery.koin

import fm.here.api.features.gallery.service.GalleryService
import kotlinx.coroutines.Dispatchers
import org.koin.dsl.module

val ApiGalleryModule = module {
    // The get() call resolves the Context from the Koin graph, so the module that loads this one
    // must supply a Context.
    single { GalleryService(get(), Dispatchers.IO) }
}
