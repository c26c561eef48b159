/*
 * Builds a CallSessionImpl for each request from shared injected dependencies, after checking that
 * the WebRTC loader reports initialization.
 */
package fm.here.webrtc

import android.content.Context
import android.media.AudioManager
import fm.here.webrtc.config.Config
import fm.here.webrtc.rtc.WebRtcLoader
import fm.here.webrtc.rtc.data.PeerConnectionConfig
import kotlinx.datetime.Clock
import okhttp3.OkHttpClient

/**
 * The loader is used only for the availability check and is not handed to the session.
 */
class CallSessionFactoryImpl(
    private val context: Context,
    private val config: Config,
    private val httpClient: OkHttpClient,
    private val audioManager: AudioManager,
    private val peerConnectionConfig: PeerConnectionConfig,
    private val clock: Clock,
    private val loader: WebRtcLoader,
) : CallSessionFactory {
    override fun create(
        request: CallSessionRequest
    ): CallSession {
        // Throws IllegalStateException rather than returning a session, so callers must handle
        // WebRTC being unavailable.
        if (!loader.isInitialized) throw IllegalStateException("WebRTC is unavailable")
        return CallSessionImpl(
            context = context,
            config = config,
            httpClient = httpClient,
            audioManager = audioManager,
            peerConnectionConfig = peerConnectionConfig,
            clock = clock,
            request = request,
        )
    }
}
