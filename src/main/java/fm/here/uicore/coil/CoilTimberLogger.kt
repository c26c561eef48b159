/*
 * Routes Coil's log calls into Timber under the "Coil" tag, re-ranking each message by priority,
 * by a leading prefix and by the exception name it mentions. Anything at a priority other than
 * DEBUG, INFO or ERROR is dropped, as is any null message.
 */
package fm.here.uicore.coil

import android.util.Log
import coil.util.Logger
import timber.log.Timber

public object CoilTimberLogger : Logger {
    // The level is fixed at INFO; attempts to change it are ignored.
    override var level: Int
        get() = Log.INFO
        set(value) {}

    override fun log(
        tag: String,
        priority: Int,
        message: String?,
        throwable: Throwable?
    ) {
        if (message == null) return

        // There is no else branch, so VERBOSE and WARN messages are dropped.
        when (priority) {
            Log.DEBUG -> log.d("%s", message)
            Log.INFO -> when {
                // These three prefixes are demoted from info to debug.
                message.startsWith("\uD83E\uDDE0") -> log.d("%s", message)
                message.startsWith("\uD83D\uDCBE") -> log.d("%s", message)
                message.startsWith("\u2601") -> log.d("%s", message)
                message.startsWith("\uD83D\uDEA8") -> when {
                    // The first matching marker wins, so the order of these checks decides the
                    // level. Only the text from the marker onward is logged.
                    message.substringFrom("NullRequestDataException") != null -> {
                        log.d("%s", message.substringFrom("NullRequestDataException"))
                    }
                    message.substringFrom("FileNotFoundException") != null -> {
                        log.w("%s", message.substringFrom("FileNotFoundException"))
                    }
                    message.substringFrom("IOException") != null -> {
                        log.w("%s", message.substringFrom("IOException"))
                    }
                    message.substringFrom("SocketTimeoutException") != null -> {
                        log.w("%s", message.substringFrom("SocketTimeoutException"))
                    }
                    message.substringFrom("UnknownHostException") != null -> {
                        log.w("%s", message.substringFrom("UnknownHostException"))
                    }
                    else -> {
                        // For "req - java.io.EOFException: end", group 3 is "EOFException: end":
                        // the whole line is logged as a warning and that tail as an error. A
                        // message with no " - " is logged whole as an error.
                        when (val groups = infoMessageRegex.matchEntire(message)?.groups) {
                            null -> log.e("%s", message)
                            else -> {
                                log.w("%s", message)
                                log.e("%s", groups[3]?.value)
                            }
                        }
                    }
                }
                else -> log.i("%s", message)
            }
            Log.ERROR -> log.e("%s", message)
        }
    }

    /**
     * A getter, so Timber.tag is called anew for each log call.
     */
    private val log: Timber.Tree
        get() = Timber.tag("Coil")

    /**
     * Returns the text from the marker onward only when the marker appears after the first
     * character: "x IOException" gives "IOException", while a marker at index 0, or no marker,
     * gives null.
     */
    private fun String.substringFrom(marker: String, ignoreCase: Boolean = false): String? {
        val index = indexOf(marker, ignoreCase = ignoreCase)
        return if (index > 0) substring(index) else null
    }

    /**
     * Built only once, when an unmatched message of the fourth prefix first needs it.
     */
    private val infoMessageRegex by lazy { Regex("^(.+ - )(\\w+\\.)*(.*)$") }
}
