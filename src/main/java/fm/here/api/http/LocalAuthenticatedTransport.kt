/*
 * Opens an authenticated connection bound to the current local session, with its own HTTP clients,
 * socket and Retrofit instance. Each client gets a fresh dispatcher, so closing one connection
 * cancels only its own calls. Both clients disable redirects. The HTTP client also turns off
 * retries on connection failure and adds a LocalSessionInterceptor that reads the shared closed
 * flag. The connection then watches the session flow and closes itself when the session object
 * changes.
 */
package fm.here.api.http

import fm.here.api.config.Config
import fm.here.api.features.auth.session.LocalSessionManager
import fm.here.api.sockets.LocalSessionSocket
import fm.here.base.data.BuildConfig
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class LocalAuthenticatedTransport(
    private val sessions: LocalSessionManager,
    private val config: Config,
    private val buildConfig: BuildConfig,
    private val client: OkHttpClient,
    private val retrofit: Retrofit,
) {
    fun open(scope: CoroutineScope, roomPreview: Boolean = false): LocalAuthenticatedConnection {
        // Only the current value is read, so with no session present, open fails at once instead
        // of waiting.
        val session = sessions.session.value ?: throw IOException("Sign in before opening a connection.")
        val closed = AtomicBoolean(false)
        val httpClient = client.newBuilder()
            .dispatcher(okhttp3.Dispatcher())
            .followRedirects(false)
            .followSslRedirects(false)
            .retryOnConnectionFailure(false)
            .addInterceptor(
                LocalSessionInterceptor(
                    sessions = sessions,
                    session = session,
                    baseUrl = config.baseUrl.stringValue.toHttpUrl(),
                    isClosed = closed::get,
                ),
            )
            .build()
        val socketClient = client.newBuilder()
            .dispatcher(okhttp3.Dispatcher())
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
        val socket = LocalSessionSocket.create(sessions, session, config, buildConfig, socketClient, scope, roomPreview)
        val sessionRetrofit = retrofit.newBuilder().client(httpClient).build()
        return LocalAuthenticatedConnection(
            retrofit = sessionRetrofit,
            socket = socket,
            closed = closed,
            httpClient = httpClient,
            socketClient = socketClient,
            isCurrent = { sessions.session.value === session },
            uid = session.uid,
        ).apply {
            // The identity comparison means any different session object, including null, triggers
            // close, which matches the isCurrent check.
            watch(scope) { sessions.session.first { it !== session } }
        }
    }
}
