/*
 * Koin module that creates SentryManager eagerly, so it starts syncing users as soon as Koin
 * starts.
 */
package fm.here.app.log

import org.koin.dsl.module

val AppLogModule = module {
    single(createdAtStart = true) { SentryManager(get(), get()) }
}
