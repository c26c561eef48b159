/*
 * Sends Koin's internal log messages to Timber under one tag, using the matching Timber priority
 * for each Koin level.
 */
package fm.here.app.log

import org.koin.core.logger.Level
import org.koin.core.logger.Logger
import timber.log.Timber

object KoinTimberLogger : Logger(Level.INFO) {

    const val LOG_TAG = "Koin"

    override fun display(level: Level, msg: String) {
        when (level) {
            // Passing msg as an argument to "%s" means any percent signs in Koin's text are not
            // read as format specifiers.
            Level.DEBUG -> Timber.tag(LOG_TAG).d("%s", msg)
            Level.INFO -> {
                // Filter out Koin's spammy start messages
                if (!msg.startsWith("create eager instances")) {
                    Timber.tag(LOG_TAG).i("%s", msg)
                }
            }
            Level.WARNING -> Timber.tag(LOG_TAG).w("%s", msg)
            Level.ERROR -> Timber.tag(LOG_TAG).e("%s", msg)
            // Messages at NONE produce no output.
            Level.NONE -> Unit
        }
    }
}
