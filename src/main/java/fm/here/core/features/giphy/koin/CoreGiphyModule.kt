/*
 * Registers GiphyRepository as scoped within the scope opened by authedScope, so each such scope
 * holds one repository built from the injected GiphyService.
 */
package fm.here.core.features.giphy.koin

import fm.here.api.features.giphy.service.GiphyService
import fm.here.base.koin.authedScope
import fm.here.core.features.giphy.GiphyRepository
import org.koin.dsl.module

val CoreGiphyModule = module {
    authedScope {
        scoped { GiphyRepository(get<GiphyService>()) }
    }
}
