/*
 * Initializes PeerConnectionFactory with WebRTC logging routed to WebRtcTimberLogger at info level
 * and reports success as a Boolean.
 */
package fm.here.webrtc.rtc

import android.content.Context
import fm.here.webrtc.log.WebRtcTimberLogger
import org.webrtc.Logging
import org.webrtc.PeerConnectionFactory
import timber.log.Timber

class WebRtcLoaderImpl(context: Context) : WebRtcLoader {

    /**
     * Lazy, so initialization runs on the first read only; the outcome, including a failure, is
     * cached and never retried.
     */
    override val isInitialized: Boolean by lazy {
        val result = runCatching {
            PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(context)
                    .setInjectableLogger(WebRtcTimberLogger, Logging.Severity.LS_INFO)
                    .createInitializationOptions()
            )
        }
        if (result.isFailure) {
            log.w(result.exceptionOrNull())
            log.e("Failed to initialize PeerConnectionFactory")
        }
        result.isSuccess
    }

    companion object {
        private val log
            get() = Timber.tag("WebRtcLoader")
    }
}
