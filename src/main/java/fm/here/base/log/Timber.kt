/*
 * Plants a Timber debug tree once, however often logging is enabled.
 */
package fm.here.base.log

import timber.log.Timber

/** Enable detailed log output. */
fun enableDetailedLogging() =
    loggingLazyInitializer

private val loggingLazyInitializer by lazy {
    Timber.plant(Timber.DebugTree())
}
