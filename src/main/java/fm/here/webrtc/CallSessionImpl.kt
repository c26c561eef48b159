/*
 * Builds and runs the full WebRTC stack for a single call room, and exposes it through the
 * CallSession interface. The constructor assembles shared resources in declaration order: one EGL
 * context, one audio device module, and codec and peer connection factories. On top of these it
 * wires the Janus WebSocket transport, the local, remote and screenshare media managers, the
 * bridge, the client and the stream controller. Construction ends by connecting at once, and it
 * tears down what it built if that throws. The public methods check the `closed` flag and then
 * mostly forward to the stream controller. All coroutines share one Main-thread scope, which
 * close() cancels after releasing the components and before releasing EGL.
 */
package fm.here.webrtc

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.os.Build
import android.view.TextureView
import android.view.View

import fm.here.base.data.UserId
import fm.here.base.presence.PresenceTracker
import fm.here.webrtc.config.Config
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.RoomId
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.effects.CameraCapturerObserver
import fm.here.webrtc.effects.CameraEffectFactory
import fm.here.webrtc.gl.EGLRendererProvider
import fm.here.webrtc.janus.socket.JanusSocketObserver
import fm.here.webrtc.janus.socket.JanusWebSocket
import fm.here.webrtc.koin.WebRtcClosable
import fm.here.webrtc.rtc.JanusWebRtcBridge
import fm.here.webrtc.rtc.PeerConnectionClient
import fm.here.webrtc.rtc.data.PeerConnectionConfig
import fm.here.webrtc.rtc.media.CameraCapturerFactory
import fm.here.webrtc.rtc.media.CameraQuality
import fm.here.webrtc.rtc.media.HereVideoEncoderFactory
import fm.here.webrtc.rtc.media.LocalMediaStreamManager
import fm.here.webrtc.rtc.media.RemoteMediaStreamManager
import fm.here.webrtc.rtc.media.ScreenshareManager
import fm.here.webrtc.rtc.media.audio.AudioDeviceManager
import fm.here.webrtc.rtc.media.audio.AudioDeviceManagerApi23
import fm.here.webrtc.rtc.media.audio.AudioDeviceManagerApi31
import fm.here.webrtc.rtc.media.audio.AudioDeviceType
import fm.here.webrtc.rtc.stats.WebRtcStatsCollectorImpl
import fm.here.webrtc.rtc.stats.sessionlog.SessionLoggerImpl
import fm.here.webrtc.service.WebRtcServiceManager
import fm.here.webrtc.util.toStreamId

import kotlin.time.toJavaDuration

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.audio.JavaAudioDeviceModule

import timber.log.Timber

internal class CallSessionImpl(
    context: Context,
    config: Config,
    httpClient: OkHttpClient,
    audioManager: AudioManager,
    peerConnectionConfig: PeerConnectionConfig,
    clock: Clock,
    request: CallSessionRequest,
) : CallSession {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings. Uncaught errors
     * are logged by class name only and passed to the bridge. `bridge` is read when a failure
     * happens, not when the scope is built, which is why the handler can name a property declared
     * further down.
     */
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).w("Call engine failed: ${throwable::class.simpleName}")
            bridge.fail(throwable)
        }
    )

    // Own user id, used for the local stream id
    private val userId = UserId(request.userId)

    // Shared WebRTC resources
    private val eglBase = EglBase.create(null, EglBase.CONFIG_RGBA)
    private val rendererProvider = EGLRendererProvider(eglBase)
    /**
     * The samples-ready lambda reads `audioDeviceManager` only when audio samples arrive. That
     * property is assigned on the next line, so recorded samples reach the mic level meter once
     * construction has got that far.
     */
    private val audioDeviceModule = JavaAudioDeviceModule.builder(context)
        .setInputSampleRate(peerConnectionConfig.audioSampleRateHz)
        .setOutputSampleRate(peerConnectionConfig.audioOutputSampleRateHz)
        .setUseStereoInput(peerConnectionConfig.audioStereoInput)
        .setAudioFormat(peerConnectionConfig.audioInputFormat)
        .setSamplesReadyCallback { audioDeviceManager.micLevelMeter.onWebRtcAudioRecordSamplesReady(it) }
        .createAudioDeviceModule()
    /**
     * Android S (API 31) and newer get the Api31 device manager, and older releases get the Api23
     * one. Both wrap the same audio device module that the peer connection factory below also
     * uses.
     */
    private val audioDeviceManager: AudioDeviceManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        AudioDeviceManagerApi31(audioDeviceModule, audioManager, peerConnectionConfig)
    } else {
        AudioDeviceManagerApi23(audioDeviceModule, audioManager, peerConnectionConfig)
    }
    private val encoderFactory = HereVideoEncoderFactory(
        eglBase.eglBaseContext,
        true,
        false,
    )
    private val decoderFactory = DefaultVideoDecoderFactory(eglBase.eglBaseContext)
    /**
     * The encoder factory, decoder factory and audio module held here are the same instances used
     * elsewhere. The decoder factory is also passed to the WebSocket, and the encoder factory to
     * the screenshare manager.
     */
    private val peerConnectionFactory = PeerConnectionFactory.builder()
        .setVideoEncoderFactory(encoderFactory)
        .setAudioDeviceModule(audioDeviceModule)
        .setVideoDecoderFactory(decoderFactory)
        .createPeerConnectionFactory()

    // Janus session transport
    private val json = Json {
        // Parsing accepts lenient input and skips unknown keys, so extra server fields do not fail
        // decoding. With explicitNulls off, null properties are left out when encoding, while
        // default values are still written.
        isLenient = true
        encodeDefaults = true
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    // Override the OkHttpClient so we can add the "janus-protocol" header.
    private val socketClient = httpClient.newBuilder()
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

    /**
     * The socket runs its coroutines in the shared scope, so cancelling the scope in close() stops
     * them too.
     */
    private val janusWebSocket = JanusWebSocket(
        coroutineScope = scope,
        httpClient = socketClient,
        janusSocketObserver = JanusSocketObserver(json),
        json = json,
        roomId = RoomId(request.roomId),
        userId = userId,
        peerConnectionConfig = peerConnectionConfig,
        decoderFactory = decoderFactory,
    )
    /**
     * Remote streams are tracked against the Janus socket and drawn through the shared renderer
     * provider.
     */
    private val remoteMediaStreamManager = RemoteMediaStreamManager(
        janusWebSocket = janusWebSocket,
        rendererProvider = rendererProvider,
        config = peerConnectionConfig,
    )
    private val cameraCapturerFactory = CameraCapturerFactory(context)
    private val cameraEffectFactory = CameraEffectFactory(
        eglBase = eglBase,
        context = context,
        // No background removal model is provided
        getLiveBackgroundRemoval = { _, _ -> null },
    )
    private val cameraObserver = CameraCapturerObserver(cameraEffectFactory = cameraEffectFactory)
    /**
     * Local camera and microphone capture shares the EGL context, factory and renderer provider,
     * and uses the own user id for its stream id.
     */
    private val localMediaStreamManager = LocalMediaStreamManager(
        audioDeviceManager = audioDeviceManager,
        cameraCapturerFactory = cameraCapturerFactory,
        cameraCapturerObserver = cameraObserver,
        config = peerConnectionConfig,
        context = context,
        eglBase = eglBase,
        peerConnectionFactory = peerConnectionFactory,
        rendererProvider = rendererProvider,
        userId = userId,
    )
    private val screenshareManager = ScreenshareManager(
        context = context,
        eglBase = eglBase,
        config = peerConnectionConfig,
        audioDeviceManager = audioDeviceManager,
        peerConnectionFactory = peerConnectionFactory,
        rendererProvider = rendererProvider,
        userId = userId,
        encoderFactory = encoderFactory,
    )
    /**
     * One peer connection client draws on the local, remote and screenshare managers, so all media
     * goes through a single factory.
     */
    private val peerConnectionClient = PeerConnectionClient(
        peerConnectionFactory = peerConnectionFactory,
        localMediaStreamManager = localMediaStreamManager,
        remoteMediaStreamManager = remoteMediaStreamManager,
        screenshareManager = screenshareManager,
    )
    /**
     * Data channel work is given the IO dispatcher rather than the Main scope used elsewhere.
     */
    private val dataChannelClient = DataChannelClient(Dispatchers.IO)
    /**
     * The bridge links signalling on the socket with the peer connection and data channel. It also
     * receives the scope's uncaught failures and the request's ICE server refresh function.
     */
    private val bridge = JanusWebRtcBridge(
        config = config,
        dataChannelClient = dataChannelClient,
        janusWebSocket = janusWebSocket,
        peerConnectionClient = peerConnectionClient,
        remoteMediaStreamManager = remoteMediaStreamManager,
        screenshareManager = screenshareManager,
        coroutineScope = scope,
        refreshIceServers = request.refreshIceServers,
    )
    private val serviceManager = WebRtcServiceManager(
        context = context,
        screenshareManager = screenshareManager,
    )
    private val client = WebRtcClientImpl(
        config = config,
        coroutineScope = scope,
        janusWebRtcBridge = bridge,
        // No presence policy here: always treated as in the foreground.
        presenceTracker = ForegroundOnly,
        remoteMediaStreamManager = remoteMediaStreamManager,
        webRtcServiceManager = serviceManager,
    )

    // Built with constructor-injected collaborators.
    private val streams = StreamControllerImpl(
        context = context,
        janusWebRtcBridge = bridge,
        localMediaStreamManager = localMediaStreamManager,
        remoteMediaStreamManager = remoteMediaStreamManager,
        screenshareManager = screenshareManager,
        audioDeviceManager = audioDeviceManager,
        userId = userId,
        webRtcServiceManager = serviceManager,
        sessionLogger = SessionLoggerImpl(
            statsCollector = WebRtcStatsCollectorImpl(
                config = config,
                coroutineScope = scope,
                json = json,
                peerConnectionClient = peerConnectionClient,
                remoteMediaStreamManager = remoteMediaStreamManager,
            ),
            clock = clock,
        ),
    )

    /**
     * Holds the components that close() tears down together. The EGL context is not among them and
     * is released separately after this.
     */
    private val closable = WebRtcClosable(
        audioDeviceManager = audioDeviceManager,
        audioDeviceModule = audioDeviceModule,
        dataChannelClient = dataChannelClient,
        janusWebRtcBridge = bridge,
        janusWebSocket = janusWebSocket,
        localMediaStreamManager = localMediaStreamManager,
        peerConnectionClient = peerConnectionClient,
        peerConnectionFactory = peerConnectionFactory,
        remoteMediaStreamManager = remoteMediaStreamManager,
        webRtcClient = client,
    )

    init {
        try {
            // Release everything built so far if connecting fails
            client.connect(request.server, request.iceServers)
        } catch (e: Exception) {
            close()
            // The caller still gets the original exception after cleanup, so no half-built session
            // is ever returned.
            throw e
        }
    }

    /**
     * Each stream is taken once at construction, and later reads return these same flow objects.
     */
    override val state: StateFlow<WebRtcClient.WebRtcState> = client.state()
    override val remoteVideoStreams: Flow<Set<VideoStream>> = client.remoteVideoStreams()
    override val remoteAudioStreams: Flow<Set<AudioStream>> = client.remoteAudioStreams()
    override val availableAudioOutputs: StateFlow<Collection<AudioDeviceType>> = streams.availableAudioOutDevices
    override val selectedAudioOutput: StateFlow<AudioDeviceType?> = streams.currentAudioOutputDevice
    /**
     * Starts at Full and is kept here so the manager is called only when the quality actually
     * changes.
     */
    private var cameraQuality: CameraQuality = CameraQuality.Full
    override val screenshareStoppedExternally: Flow<Unit> = screenshareManager.stoppedExternally
    /**
     * Tracks whether a share is active, which makes repeated start and stop calls do nothing.
     */
    private var screensharing = false
    private var closed = false

    init {
        // A share ended by the system is stopped here as well, so a later start captures again.
        scope.launch {
            screenshareStoppedExternally.collect { stopScreenshare() }
        }
    }

    /**
     * Returns false after close or when the platform rejects the device. Any other exception from
     * the controller reaches the caller.
     */
    override fun selectAudioOutput(device: AudioDeviceType): Boolean {
        if (closed) return false
        // The platform may reject the device with a SecurityException or an IllegalArgumentException
        return try {
            streams.setAudioOutputDevice(device)
        } catch (ex: SecurityException) {
            false
        } catch (ex: IllegalArgumentException) {
            false
        }
    }

    override fun setMicrophoneEnabled(enabled: Boolean): Boolean {
        if (closed) return false
        return streams.setMicrophoneEnabled(enabled)
    }

    /**
     * Turning the camera off always reports success, while turning it on reports whatever the
     * controller returns.
     */
    override fun setCameraEnabled(enabled: Boolean): Boolean {
        if (closed) return false
        return if (!enabled) {
            streams.stopLocalVideoStream()
            true
        } else {
            streams.startLocalVideoStream()
        }
    }

    override suspend fun switchCamera() {
        if (closed) return
        streams.switchCamera()
    }

    /**
     * On a failed start, both the controller and the screenshare manager are stopped so partly
     * built capture is undone. The flag stays false, so a later call tries again from scratch.
     */
    override fun startScreenshare(permission: Intent): Boolean {
        if (closed) return false
        if (screensharing) return true
        return try {
            streams.startLocalScreenshare(permission)
            screensharing = true
            true
        } catch (e: Exception) {
            Timber.tag(TAG).w("Screenshare did not start: ${e::class.simpleName}")
            streams.stopLocalScreenshare()
            screenshareManager.stopScreenshare()
            false
        }
    }

    /**
     * The flag is cleared before stopping, so the external-stop collector and a user call cannot
     * both run the stop.
     */
    override fun stopScreenshare() {
        if (closed || !screensharing) return
        screensharing = false
        streams.stopLocalScreenshare()
    }

    /**
     * The next quality depends on both the camera count and the current quality. If it comes out
     * the same, nothing is sent to the local media manager.
     */
    override fun setCamerasOn(count: Int) {
        if (closed) return
        val next = CameraQuality.forCameras(count, cameraQuality)
        if (next == cameraQuality) return
        cameraQuality = next
        localMediaStreamManager.setCameraQuality(next)
    }

    override fun receiveVideoFrom(cameras: Set<VideoStream>) {
        if (closed) return
        // The screen flag gives a user's camera and screen feeds separate stream ids, and the set
        // removes duplicate ids before they go to the socket.
        janusWebSocket.receiveCameraVideoOnly(cameras.map { it.userId.toStreamId(it is VideoStream.ScreenVideoStream) }.toSet())
    }

    /**
     * A null stream means the local camera preview, which uses the own user's camera stream id.
     * The view is non-opaque so transparent pixels let the content behind it show through.
     */
    override fun createVideoView(context: Context, stream: VideoStream?): View {
        val view = TextureView(context)
        view.isOpaque = false
        val streamId = stream?.userId?.toStreamId(stream is VideoStream.ScreenVideoStream) ?: userId.toStreamId(false)
        view.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // The surface is bound to its stream first and then sized, so the resize has a surface
            // to apply to.
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                if (closed) return
                if (stream == null) {
                    streams.setLocalSurfaceTexture(surface, shouldRemoveBackground = false)
                } else {
                    streams.setRemoteSurfaceTexture(surface, stream, false)
                }
                rendererProvider.resizeSurface(streamId = streamId, width = width, height = height)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                // The ownership check skips surfaces that the renderer provider no longer holds
                // for this stream id.
                if (!closed && rendererProvider.ownsSurface(streamId, surface)) {
                    rendererProvider.resizeSurface(streamId = streamId, width = width, height = height)
                }
            }

            // Under the TextureView contract, returning false means the view will not release the
            // SurfaceTexture itself. That happens here only after the stream's surface release has
            // been called for a surface it owns. Otherwise, including after close, true lets the
            // view release it.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                if (!closed && rendererProvider.ownsSurface(streamId, surface)) {
                    if (stream == null) {
                        streams.releaseLocalSurface()
                    } else {
                        streams.releaseRemoteSurface(stream)
                    }
                    return false
                }
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
        return view
    }

    /**
     * Marking the session closed first turns every other method and listener into a no-op and
     * makes a second close() return at once. The finally block still cancels the scope and
     * releases the EGL context if component teardown throws, and EGL goes last because renderers
     * use it.
     */
    override fun close() {
        if (closed) return
        closed = true
        try {
            closable.close()
        } finally {
            scope.cancel()
            eglBase.release()
        }
    }

    /**
     * Both flows are fixed at true, so the client always sees the app as in the foreground with a
     * socket wanted.
     */
    private object ForegroundOnly : PresenceTracker {
        override val isInForeground: StateFlow<Boolean> = MutableStateFlow(true).asStateFlow()
        override val shouldHaveSocketConnection: StateFlow<Boolean> = MutableStateFlow(true).asStateFlow()
    }

    private companion object {
        /**
         * Tag for this class's Timber log lines.
         */
        private const val TAG = "CallSession"
    }
}
