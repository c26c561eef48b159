package fm.here.config

import com.configcat.log.Logger
import timber.log.Timber

object ConfigCatTimberLogger : Logger {
    override fun debug(message: String) {
        log.d(message)
    }

    override fun info(message: String) {
        // Per-evaluation messages are frequent, so they go to debug while other info stays at
        // info.
        if (message.startsWith(prefix = "[5000] Evaluating")) {
            log.d(message)
        } else {
            log.i(message)
        }
    }

    /**
     * Each level is logged one step lower than ConfigCat reports it.
     */
    override fun warning(message: String) {
        log.i(message)
    }

    override fun error(message: String) {
        log.w(message)
    }

    override fun error(message: String, throwable: Throwable) {
        log.w(throwable, message)
    }

    // Timber tags apply to the next call only, so the tag is set on every access.
    private val log: Timber.Tree get() = Timber.tag("ConfigCat")
}
