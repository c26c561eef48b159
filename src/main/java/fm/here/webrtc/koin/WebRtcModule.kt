/*
 * Declares the Koin graph of the WebRTC engine in two tiers: process-wide singletons at the root,
 * and a per-room chain inside the in-room scope. In a room, one EglBase backs the encoder factory,
 * the decoder factory and the renderer provider. Those factories and the audio device module
 * become the PeerConnectionFactory that the local media, screenshare and peer-connection parts are
 * built on. The Janus socket, peer-connection client, data channel and media managers meet in
 * JanusWebRtcBridge, which WebRtcClientImpl and StreamControllerImpl drive. A WebRtcClosable,
 * created with the room, ties the engine's shutdown to the scope's close.
 */
package fm.here.webrtc.koin

import android.content.Context
import android.media.AudioManager
import android.os.Build
import fm.here.base.koin.getAuthedScope
import fm.here.base.koin.inroomScope
import fm.here.media.segmentation.LiveBackgroundRemoval
import fm.here.webrtc.CallSessionFactory
import fm.here.webrtc.CallSessionFactoryImpl
import fm.here.webrtc.DataChannelClient
import fm.here.webrtc.MediaPreview
import fm.here.webrtc.MediaPreviewImpl
import fm.here.webrtc.StreamController
import fm.here.webrtc.StreamControllerImpl
import fm.here.webrtc.WebRtcClient
import fm.here.webrtc.WebRtcClientImpl
import fm.here.webrtc.config.Config
import fm.here.webrtc.effects.CameraCapturerObserver
import fm.here.webrtc.effects.CameraEffectFactory
import fm.here.webrtc.gl.EGLRendererProvider
import fm.here.webrtc.janus.socket.JanusSocketObserver
import fm.here.webrtc.janus.socket.JanusWebSocket
import fm.here.webrtc.notification.NotificationManager
import fm.here.webrtc.rtc.JanusWebRtcBridge
import fm.here.webrtc.rtc.PeerConnectionClient
import fm.here.webrtc.rtc.WebRtcLoader
import fm.here.webrtc.rtc.WebRtcLoaderImpl
import fm.here.webrtc.rtc.data.PeerConnectionConfig
import fm.here.webrtc.rtc.media.CameraCapturerFactory
import fm.here.webrtc.rtc.media.HereVideoEncoderFactory
import fm.here.webrtc.rtc.media.LocalMediaStreamManager
import fm.here.webrtc.rtc.media.RemoteMediaStreamManager
import fm.here.webrtc.rtc.media.ScreenshareManager
import fm.here.webrtc.rtc.media.audio.AudioDeviceManager
import fm.here.webrtc.rtc.media.audio.AudioDeviceManagerApi23
import fm.here.webrtc.rtc.media.audio.AudioDeviceManagerApi31
import fm.here.webrtc.rtc.stats.WebRtcStatsCollector
import fm.here.webrtc.rtc.stats.WebRtcStatsCollectorImpl
import fm.here.webrtc.rtc.stats.analyzer.NetworkStateAnalyzer
import fm.here.webrtc.rtc.stats.analyzer.NetworkStateAnalyzerImpl
import fm.here.webrtc.rtc.stats.sessionlog.SessionLogger
import fm.here.webrtc.rtc.stats.sessionlog.SessionLoggerImpl
import fm.here.webrtc.service.WebRtcServiceManager
import kotlin.time.toJavaDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope
import org.koin.core.scope.ScopeCallback
import org.koin.dsl.bind
import org.koin.dsl.module
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule
import fm.here.api.features.room.DataChannelClient as ApiDataChannelClient

/**
 * Loaded by class name (Dfm.WEBRTC). The root part serves the revived call and media check,
 * which build one CallSession per call; the in-room part is the engine of a Circuit room, built
 * like CallSessionImpl builds its own, and closed with the in-room scope through WebRtcClosable.
 * Uses from the root: Context, Clock, OkHttpClient and the webrtc Config (ConfigModule); in the
 * in-room scope: CoroutineScope, UserId and the webrtc RoomId, and PresenceTracker from the
 * authed scope.
 */
val WebRtcModule = module {
    // One loader per process. The in-room PeerConnectionFactory reads its isInitialized flag
    // before it builds anything.
    single<WebRtcLoader> { WebRtcLoaderImpl(get()) }
    // checkNotNull turns a missing system service into an IllegalStateException when this is
    // resolved, rather than passing a null on to the audio device managers.
    single<AudioManager> { checkNotNull(get<Context>().getSystemService(AudioManager::class.java)) }
    // The call service's notifications (WebRtcService injects it from the root scope).
    single { NotificationManager(checkNotNull(get<Context>().getSystemService(android.app.NotificationManager::class.java)), get()) }
    // Every room reads this same instance. The audio device module takes its sample rates, stereo
    // flag and input format from it, and JanusWebSocket receives it as well.
    single<PeerConnectionConfig> { PeerConnectionConfig.DEFAULT }
    // Declared at the root, so its seven dependencies are resolved from the root scope and never
    // from a room.
    single<CallSessionFactory> { CallSessionFactoryImpl(get(), get(), get(), get(), get(), get(), get()) }
    // The media check closes its preview when it leaves, so each lookup gets a new one.
    factory<MediaPreview> { MediaPreviewImpl(get(), get()) }

    // The Janus transport: the same Json settings as CallSessionImpl's, and the app's client with
    // the janus-protocol header. Both share this qualifier and are told apart by type.
    single(TypeQualifier(JanusWebSocket::class)) {
        // Lenient parsing and ignoreUnknownKeys let Janus messages with extra or loosely formatted
        // fields still decode. encodeDefaults writes default-valued properties, while
        // explicitNulls = false leaves null properties out of what is sent.
        // WebRtcStatsCollectorImpl also uses this instance.
        Json {
            isLenient = true
            encodeDefaults = true
            ignoreUnknownKeys = true
            explicitNulls = false
        }
    }
    // newBuilder derives from the app's OkHttpClient, so it keeps that client's connection pool
    // and dispatcher. It adds its own interceptor and its own ping, connect and read durations,
    // which come from Config as Kotlin durations converted to java.time ones.
    single(TypeQualifier(JanusWebSocket::class)) {
        val config = get<Config>()
        get<OkHttpClient>().newBuilder()
            .addInterceptor(
                Interceptor { chain ->
                    chain.proceed(
                        chain.request()
                            .newBuilder()
                            .addHeader("Sec-WebSocket-Protocol", "janus-protocol")
                            .build(),
                    )
                },
            )
            .pingInterval(config.pingInterval.toJavaDuration())
            .connectTimeout(config.connectTimeout.toJavaDuration())
            .readTimeout(config.readTimeout.toJavaDuration())
            .build()
    }

    // Each definition below exists once per room and is dropped when the in-room scope closes.
    inroomScope {
        // A new EGL context with no shared parent and an RGBA config. Nothing in this module
        // releases it except the scope-close callback at the end.
        scoped<EglBase> { EglBase.create(null, EglBase.CONFIG_RGBA) }
        scoped { EGLRendererProvider(get()) }
        scoped<AudioDeviceModule> {
            val config = get<PeerConnectionConfig>()
            JavaAudioDeviceModule.builder(get())
                .setInputSampleRate(config.audioSampleRateHz)
                .setOutputSampleRate(config.audioOutputSampleRateHz)
                .setUseStereoInput(config.audioStereoInput)
                .setAudioFormat(config.audioInputFormat)
                .setSamplesReadyCallback { get<AudioDeviceManager>().micLevelMeter.onWebRtcAudioRecordSamplesReady(it) }
                .createAudioDeviceModule()
        }
        scoped<AudioDeviceManager> {
            // On API 31 (S) and above the newer manager is chosen; below it, the API 23 one. Both
            // take the same three dependencies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AudioDeviceManagerApi31(get(), get(), get())
            } else {
                AudioDeviceManagerApi23(get(), get(), get())
            }
        }
        scoped<VideoEncoderFactory> { HereVideoEncoderFactory(get<EglBase>().eglBaseContext, true, false) }
        scoped<VideoDecoderFactory> { DefaultVideoDecoderFactory(get<EglBase>().eglBaseContext) }
        scoped {
            // Resolving the factory throws IllegalStateException "WebRTC is unavailable" when the
            // loader is not initialized. The throw propagates to anything in this scope that
            // depends on the factory.
            check(get<WebRtcLoader>().isInitialized) { "WebRTC is unavailable" }
            // Each get() here resolves by the setter's parameter type, so it picks up the scoped
            // encoder factory, audio module and decoder factory defined above.
            PeerConnectionFactory.builder()
                .setVideoEncoderFactory(get())
                .setAudioDeviceModule(get())
                .setVideoDecoderFactory(get())
                .createPeerConnectionFactory()
        }
        scoped {
            // The socket and its observer share one Json instance, the qualified one from the
            // root.
            val json = get<Json>(TypeQualifier(JanusWebSocket::class))
            JanusWebSocket(
                coroutineScope = get(),
                httpClient = get(TypeQualifier(JanusWebSocket::class)),
                janusSocketObserver = JanusSocketObserver(json),
                json = json,
                roomId = get(),
                userId = get(),
                peerConnectionConfig = get(),
                decoderFactory = get(),
            )
        }
        // The remote media manager is one instance per room. The socket, bridge, client, stats
        // collector and stream controller all receive this same instance.
        scoped { RemoteMediaStreamManager(get(), get(), get()) }
        scoped {
            // Background removal comes with the media feature; without it the effect is off.
            val cameraEffectFactory = CameraEffectFactory(get(), get()) { width, height ->
                getOrNull<LiveBackgroundRemoval> { parametersOf(width, height) }
            }
            // Builds the camera capturer and its observer inline, so they are not shared with any
            // other definition.
            LocalMediaStreamManager(
                audioDeviceManager = get(),
                cameraCapturerFactory = CameraCapturerFactory(get()),
                cameraCapturerObserver = CameraCapturerObserver(cameraEffectFactory),
                config = get(),
                context = get(),
                eglBase = get(),
                peerConnectionFactory = get(),
                rendererProvider = get(),
                userId = get(),
            )
        }
        scoped {
            ScreenshareManager(
                context = get(),
                eglBase = get(),
                config = get(),
                audioDeviceManager = get(),
                peerConnectionFactory = get(),
                rendererProvider = get(),
                userId = get(),
                encoderFactory = get(),
            )
        }
        scoped { PeerConnectionClient(get(), get(), get(), get()) }
        // One DataChannelClient answers both for its own type and for the API feature interface,
        // so room features and the bridge reach the same channel.
        scoped { DataChannelClient(Dispatchers.IO) } bind ApiDataChannelClient::class
        scoped {
            JanusWebRtcBridge(
                config = get(),
                dataChannelClient = get(),
                janusWebSocket = get(),
                peerConnectionClient = get(),
                remoteMediaStreamManager = get(),
                screenshareManager = get(),
                coroutineScope = get(),
            )
        }
        scoped { WebRtcServiceManager(get(), get()) }
        scoped {
            // presenceTracker is the one dependency taken from the authed scope rather than from
            // this room or the root.
            WebRtcClientImpl(
                config = get(),
                coroutineScope = get(),
                janusWebRtcBridge = get(),
                presenceTracker = getAuthedScope().get(),
                remoteMediaStreamManager = get(),
                webRtcServiceManager = get(),
            )
        } bind WebRtcClient::class
        scoped {
            WebRtcStatsCollectorImpl(
                config = get(),
                coroutineScope = get(),
                json = get(TypeQualifier(JanusWebSocket::class)),
                peerConnectionClient = get(),
                remoteMediaStreamManager = get(),
            )
        } bind WebRtcStatsCollector::class
        scoped { SessionLoggerImpl(get(), get()) } bind SessionLogger::class
        // Asks for the concrete WebRtcStatsCollectorImpl. The definition above is registered under
        // that type, with WebRtcStatsCollector bound as a second type, so both lookups return one
        // collector.
        scoped<NetworkStateAnalyzer> { NetworkStateAnalyzerImpl(get(), get(), get<WebRtcStatsCollectorImpl>()) }
        scoped<StreamController> {
            StreamControllerImpl(
                context = get(),
                janusWebRtcBridge = get(),
                localMediaStreamManager = get(),
                remoteMediaStreamManager = get(),
                screenshareManager = get(),
                audioDeviceManager = get(),
                userId = get(),
                webRtcServiceManager = get(),
                sessionLogger = get(),
            )
        }
        // Built with the room, so the engine is shut down when the in-room scope closes: the
        // callback runs before Koin drops the scope's instances, and releases the EGL context last,
        // as CallSessionImpl.close() does.
        scoped(createdAtStart = true) {
            // Resolved here and captured by the callback, because the callback must release it
            // after the closable is done.
            val eglBase = get<EglBase>()
            // Constructing this resolves ten engine parts. Creating it with the room therefore
            // builds the whole engine chain, including the PeerConnectionFactory check, when the
            // scope starts.
            WebRtcClosable(
                audioDeviceManager = get(),
                audioDeviceModule = get(),
                dataChannelClient = get(),
                janusWebRtcBridge = get(),
                janusWebSocket = get(),
                localMediaStreamManager = get(),
                peerConnectionClient = get(),
                peerConnectionFactory = get(),
                remoteMediaStreamManager = get(),
                webRtcClient = get(),
            ).also { closable ->
                registerCallback(
                    object : ScopeCallback {
                        override fun onScopeClose(scope: Scope) {
                            try {
                                // The finally block still releases the EGL context when close()
                                // throws. The exception then leaves the callback.
                                closable.close()
                            } finally {
                                eglBase.release()
                            }
                        }
                    },
                )
            }
        }
    }
}
