/*
 * Koin module providing a scoped VibesRepository inside authedScope, with its vibes service
 * resolved by Koin.
 */
package fm.here.core.features.vibes

import fm.here.base.koin.authedScope
import org.koin.dsl.module

val CoreVibeModule = module {
    authedScope {
        scoped {
            VibesRepository(
                vibesService = get()
            )
        }
    }
}
