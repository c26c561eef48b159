/*
 * Routes native WebRTC log output into Timber, so it appears under one shared tag alongside the
 * app's own logs.
 */
package fm.here.webrtc.log

import org.webrtc.Loggable
import org.webrtc.Logging

import timber.log.Timber

object WebRtcTimberLogger : Loggable {

    private const val LOG_TAG = "WebRTC"

    // WebRTC severities are logged one Timber level lower; other severities are dropped.
    override fun onLogMessage(
        message: String,
        severity: Logging.Severity,
        tag: String
    ) {
        when (severity) {
            // The message goes in as a format argument, so percent signs in it are not read as
            // format specifiers.
            Logging.Severity.LS_WARNING -> Timber.tag(LOG_TAG).i("$tag: %s", message)
            Logging.Severity.LS_INFO -> Timber.tag(LOG_TAG).d("$tag: %s", message)
            Logging.Severity.LS_ERROR -> Timber.tag(LOG_TAG).w("$tag: %s", message)
            else -> Unit
        }
    }
}
