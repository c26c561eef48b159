/*
 * Declares a Koin module that, inside authedScope, provides a scoped RoomTemplatesRepository whose
 * coroutine scope and template service Koin resolves.
 */
package fm.here.core.features.templates.koin

import fm.here.base.koin.authedScope
import fm.here.core.features.templates.RoomTemplatesRepository
import org.koin.dsl.module

val CoreTemplatesModule = module {
    authedScope {
        scoped {
            RoomTemplatesRepository(
                coroutineScope = get(),
                templateService = get()
            )
        }
    }
}
