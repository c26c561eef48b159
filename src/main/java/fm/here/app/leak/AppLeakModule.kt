/*
 * Koin module that provides the one LeakWatcher as a DebugLeakWatcher.
 */
package fm.here.app.leak

import fm.here.base.leak.LeakWatcher
import org.koin.dsl.module

val AppLeakModule = module {
    single<LeakWatcher> { DebugLeakWatcher() }
}
