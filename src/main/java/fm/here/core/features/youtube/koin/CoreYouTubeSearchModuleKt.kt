/*
 * Registers the YouTube search repository inside authedScope, giving one instance per scope built
 * from one resolved dependency.
 */
package fm.here.core.features.youtube.koin

import fm.here.base.koin.authedScope
import fm.here.core.features.youtube.YouTubeSearchRepository
import org.koin.core.module.Module
import org.koin.dsl.module

public val CoreYouTubeSearchModule: Module = module {
    authedScope {
        scoped { YouTubeSearchRepository(get()) }
    }
}
