/*
 * Robolectric tests pin down rules of the WebRTC call code: how native stats reports are sorted
 * into typed reports, how sent and received bitrates become network states, the camera quality
 * steps, audio peak metering, server URL checks, stream id mapping, Koin wiring and the call
 * service's foreground notification. The shared fixtures are a config whose thresholds give every
 * expected state below its numbers, a lenient Json, a stats collector that yields nothing, and a
 * builder for one publisher's native report. Each analyzer test owns a coroutine scope that it
 * cancels in finally. The service test starts the global Koin and must stop it, because startKoin
 * throws while another global Koin is still running.
 */
package fm.here.webrtc

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioFormat
import androidx.test.core.app.ApplicationProvider
import fm.here.base.data.UserId
import fm.here.base.koin.createInroomScope
import fm.here.base.leak.LeakWatcher
import fm.here.webrtc.config.Config
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.MediaStream
import fm.here.webrtc.data.VideoServer
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.gl.BackgroundRemovalFragmentShader
import fm.here.webrtc.gl.BackgroundRemovalVertexShader
import fm.here.webrtc.gl.FragmentShader
import fm.here.webrtc.gl.GlCustomDrawer
import fm.here.webrtc.gl.VertexShader
import fm.here.webrtc.janus.data.StreamId
import fm.here.webrtc.koin.WebRtcModule
import fm.here.webrtc.notification.NotificationChannels
import fm.here.webrtc.rtc.WebRtcLoader
import fm.here.webrtc.rtc.media.CameraQuality
import fm.here.webrtc.rtc.media.audio.AudioLevelMeter
import fm.here.webrtc.rtc.stats.WebRtcStatsCollector
import fm.here.webrtc.rtc.stats.analyzer.BitCount
import fm.here.webrtc.rtc.stats.analyzer.NetworkState
import fm.here.webrtc.rtc.stats.analyzer.NetworkStateAnalyzerImpl
import fm.here.webrtc.rtc.stats.data.InboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.OutboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.RtcMediaSourceStats
import fm.here.webrtc.rtc.stats.data.RtcStatsReport
import fm.here.webrtc.rtc.stats.data.toRtcStatsReport
import fm.here.webrtc.service.WebRtcService
import fm.here.webrtc.service.WebRtcServiceBinder
import fm.here.webrtc.util.toStreamId
import fm.here.webrtc.util.toUserId
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport
import org.webrtc.audio.JavaAudioDeviceModule
import fm.here.api.features.room.DataChannelClient as ApiDataChannelClient

@RunWith(RobolectricTestRunner::class)
class WebRtcRulesTest {
    private val config = Config(
        backgroundPlaybackTimeout = 30.seconds,
        retryCount = 3,
        retryInterval = 1.seconds,
        pingInterval = 10.seconds,
        connectTimeout = 10.seconds,
        readTimeout = 10.seconds,
        statsUpdateInterval = 1.seconds,
        videoServerUrlPattern = "wss://%s.media.example:443/janus",
        iceServers = emptyList(),
        stats = Config.Stats(
            outCriticalVideoBitrate = 100_000,
            outPoorVideoBitrate = 200_000,
            outRunningAverageCount = 3,
            inCriticalVideoBitrate = 50_000,
            inPoorVideoBitrate = 150_000,
            inCriticalAudioBitrate = 8_000,
            inPoorAudioBitrate = 16_000,
            inRunningAverageCount = 3,
        ),
    )

    /**
     * Passed to toRtcStatsReport. With ignoreUnknownKeys, native members that the typed stats
     * don't declare are skipped instead of failing. With explicitNulls off, missing nullable
     * fields are read as null.
     */
    private val json = Json {
        isLenient = true
        encodeDefaults = true
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * Each call returns a new empty report or an empty flow, so the analyzer receives nothing from
     * a collector and the tests feed it reports by hand.
     */
    private val noStats = object : WebRtcStatsCollector {
        override fun inboundStatsReport(): StateFlow<RtcStatsReport> = MutableStateFlow(RtcStatsReport())
        override fun outboundStatsReport(): StateFlow<RtcStatsReport> = MutableStateFlow(RtcStatsReport())
        override fun outboundScreenStatsReport(): StateFlow<RtcStatsReport> = MutableStateFlow(RtcStatsReport())
        override fun inboundStreamsStats(): Flow<Map<MediaStream, InboundMediaRtpStats>> = emptyFlow()
    }

    /** A native stats report of a publisher sending audio and video over one candidate pair. */
    private fun publisherReport(availableOutgoingBitrate: Double?, videoFps: Double = 24.0): RtcStatsReport {
        // org.webrtc.RTCStats takes its timestamp in microseconds; the pair it returns keys the
        // report's map by stats id.
        fun stats(type: String, id: String, members: Map<String, Any>) = id to RTCStats(1_000_000, type, id, members)
        // A null bitrate leaves the member out, which models a pair that has measured nothing yet.
        // The 3 000 000 000 byte counts are above Int.MAX_VALUE, which is 2 147 483 647.
        val pair = buildMap<String, Any> {
            put("transportId", "T1"); put("localCandidateId", "L1"); put("remoteCandidateId", "R1")
            put("state", "succeeded"); put("writable", true); put("bytesSent", 3_000_000_000L)
            availableOutgoingBitrate?.let { put("availableOutgoingBitrate", it) }
        }
        // The entries refer to each other by id: each outbound-rtp names its media-source through
        // mediaSourceId, and the candidate pair names transport T1. The audio targetBitrate of 32
        // 000 is the share that the outbound analyzer takes off the pair's available bitrate.
        return RTCStatsReport(
            1_000_000,
            mapOf(
                stats("outbound-rtp", "OA", mapOf("kind" to "audio", "ssrc" to 1L, "mediaSourceId" to "SA", "targetBitrate" to 32_000.0)),
                stats("outbound-rtp", "OV", mapOf("kind" to "video", "ssrc" to 2L, "mediaSourceId" to "SV", "qualityLimitationReason" to "bandwidth", "bytesSent" to 3_000_000_000L)),
                stats("media-source", "SA", mapOf("kind" to "audio", "trackIdentifier" to "mic", "audioLevel" to 0.2)),
                stats("media-source", "SV", mapOf("kind" to "video", "trackIdentifier" to "cam", "framesPerSecond" to videoFps)),
                stats("candidate-pair", "CP", pair),
                stats("transport", "T1", mapOf("bytesSent" to 3_000_000_000L, "bytesReceived" to 3_000_000_000L)),
                stats("peer-connection", "PC", mapOf("dataChannelsOpened" to 1L, "dataChannelsClosed" to 0L)),
                stats("codec", "C1", mapOf("payloadType" to 96L, "mimeType" to "video/H264")),
            ),
        ).toRtcStatsReport(json)
    }

    @Test
    fun nativeStatsReportIsSortedByType() {
        val report = publisherReport(300_000.0)
        assertEquals(2, report.outboundMediaRtpStats.size)
        val video = report.outboundMediaRtpStats.single { it.id == "OV" }.data as OutboundMediaRtpStats.OutboundMediaStatsData.VideoOutboundStatsData
        assertEquals(OutboundMediaRtpStats.OutboundMediaStatsData.VideoOutboundStatsData.QualityLimitationReason.BANDWIDTH, video.qualityLimitationReason)
        assertEquals(0.2f, (report.rtcMediaSourceStats.single { it.id == "SA" }.data as RtcMediaSourceStats.RtcMediaSourceData.RtcAudioSourceData).audioLevel)
        // The available bitrate comes back as the text form of the Double, "300000.0", and not as
        // a number.
        assertEquals("300000.0", report.rtcCandidatePairStats.single().data.availableOutgoingBitrate)
        assertEquals(1, report.peerConnectionStats?.data?.dataChannelsOpened)
        // A long call's byte counters pass what an Int holds.
        assertEquals(3_000_000_000L, video.bytesSent)
        assertEquals(3_000_000_000L, report.rtcCandidatePairStats.single().data.bytesSent)
        assertEquals(3_000_000_000L, report.rtcTransportStats.single().data.bytesReceived)
    }

    @Test
    fun outboundStateFollowsTheBitrateLeftForVideo() {
        // Unconfined runs launched coroutines on the calling thread until they first suspend.
        // Cancelling in finally ends whatever the analyzer launched in this scope.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        try {
            val analyzer = NetworkStateAnalyzerImpl(config, scope, noStats)
            // 32 kbit/s go to audio; the rest is compared with the video thresholds.
            assertEquals(NetworkState.GOOD, analyzer.digestOutboundStats(publisherReport(300_000.0)))
            // 300 000 − 32 000 = 268 000 is at least 200 000, so GOOD. 200 000 − 32 000 = 168 000
            // lies between 100 000 and 200 000, so POOR. 120 000 − 32 000 = 88 000 is below 100
            // 000, so CRITICAL.
            assertEquals(NetworkState.POOR, analyzer.digestOutboundStats(publisherReport(200_000.0)))
            assertEquals(NetworkState.CRITICAL, analyzer.digestOutboundStats(publisherReport(120_000.0)))
            // Audio only: any headroom is good.
            assertEquals(NetworkState.GOOD, analyzer.digestOutboundStats(publisherReport(40_000.0, videoFps = 0.0)))
            // Nothing measured on the pair: not judged.
            assertEquals(NetworkState.UNKNOWN, analyzer.digestOutboundStats(RtcStatsReport()))

            // Over the running window: all poor is poor, poor with critical is critical, any bad
            // sample among good ones is poor, and a newest unknown sample is unknown.
            assertEquals(NetworkState.POOR, analyzer.calculateOutboundNetworkState(listOf(NetworkState.POOR, NetworkState.POOR)))
            assertEquals(NetworkState.CRITICAL, analyzer.calculateOutboundNetworkState(listOf(NetworkState.POOR, NetworkState.CRITICAL)))
            assertEquals(NetworkState.POOR, analyzer.calculateOutboundNetworkState(listOf(NetworkState.CRITICAL, NetworkState.GOOD)))
            // An unknown sample that is not the newest doesn't spoil the window; only the newest
            // one being unknown gives UNKNOWN.
            assertEquals(NetworkState.GOOD, analyzer.calculateOutboundNetworkState(listOf(NetworkState.UNKNOWN, NetworkState.GOOD)))
            assertEquals(NetworkState.UNKNOWN, analyzer.calculateOutboundNetworkState(listOf(NetworkState.GOOD, NetworkState.UNKNOWN)))
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun inboundStateFollowsTheAverageReceivedBitrate() {
        val scope = CoroutineScope(Dispatchers.Unconfined)
        try {
            val analyzer = NetworkStateAnalyzerImpl(config, scope, noStats)
            val camera = VideoStream.CameraStream(UserId("u2"))
            val mic = AudioStream.MicStream(UserId("u2"))
            // Bits received over seconds: 200 kbit/s then 100 kbit/s average 150 kbit/s.
            val video = listOf(BitCount(0, 0.0), BitCount(200_000, 1.0), BitCount(300_000, 2.0))
            // Camera: (200 000 + 100 000) / 2 = 150 000, which equals the poor threshold and still
            // counts as GOOD. Mic: 12 000 bits in 1 s is between 8 000 and 16 000, so POOR. Screen
            // video: 40 000 is below 50 000, so CRITICAL.
            val states = analyzer.calculateInboundNetworkStates(
                mapOf(
                    camera to video,
                    mic to listOf(BitCount(0, 0.0), BitCount(12_000, 1.0)),
                    VideoStream.ScreenVideoStream(UserId("u2")) to listOf(BitCount(0, 0.0), BitCount(40_000, 1.0)),
                    // One sample: no bitrate yet.
                    AudioStream.ScreenAudioStream(UserId("u2")) to listOf(BitCount(5, 1.0)),
                ),
            )
            assertEquals(NetworkState.GOOD, states[camera])
            assertEquals(NetworkState.POOR, states[mic])
            assertEquals(NetworkState.CRITICAL, states[VideoStream.ScreenVideoStream(UserId("u2"))])
            // A stream that has no bitrate yet is reported GOOD, not UNKNOWN.
            assertEquals(NetworkState.GOOD, states[AudioStream.ScreenAudioStream(UserId("u2"))])
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun cameraQualityDropsWithMoreCamerasAndRisesOneBelowTheLimit() {
        // The limits differ by direction, which gives hysteresis. From Full, 4 cameras stay Full
        // and 5 drop to Reduced. From Reduced, 4 stay Reduced and only 3 rise to Full. From Low, 9
        // stay Low and 8 rise. Low with 4 cameras gives Reduced, not Full, so quality rises one
        // step per call.
        assertEquals(CameraQuality.Full, CameraQuality.forCameras(4, CameraQuality.Full))
        assertEquals(CameraQuality.Reduced, CameraQuality.forCameras(5, CameraQuality.Full))
        assertEquals(CameraQuality.Low, CameraQuality.forCameras(12, CameraQuality.Full))
        assertEquals(CameraQuality.Reduced, CameraQuality.forCameras(4, CameraQuality.Reduced))
        assertEquals(CameraQuality.Full, CameraQuality.forCameras(3, CameraQuality.Reduced))
        assertEquals(CameraQuality.Low, CameraQuality.forCameras(9, CameraQuality.Low))
        assertEquals(CameraQuality.Reduced, CameraQuality.forCameras(8, CameraQuality.Low))
        assertEquals(CameraQuality.Reduced, CameraQuality.forCameras(4, CameraQuality.Low))
    }

    @Test
    fun audioLevelIsThePeakOfTheLatestSamples() {
        // The local path reads 16-bit PCM from the sample's byte array. Its peak |−16 384| / 32
        // 768 gives 0.5.
        val meter = AudioLevelMeter()
        val samples = ByteBuffer.allocate(6).order(ByteOrder.nativeOrder())
        samples.asShortBuffer().put(shortArrayOf(100, -16_384, 2_000))
        meter.onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples(AudioFormat.ENCODING_PCM_16BIT, 1, 16_000, samples.array()))
        assertEquals(0.5f, meter.level, 0.0001f)

        // A direct buffer has no accessible array, so this checks the remote sink path on such a
        // buffer. Short.MIN_VALUE gives 32 768 / 32 768 = 1. The level is replaced by this newest
        // buffer rather than kept from the earlier 0.5.
        val remote = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder())
        remote.asShortBuffer().put(shortArrayOf(Short.MIN_VALUE, 0))
        meter.onData(remote, 16, 48_000, 1, 2, 0)
        assertEquals(1f, meter.level, 0.0001f)
    }

    @Test
    fun videoServerLabelsExpandAndOnlySecureEndpointsPass() {
        // A bare label is put into the pattern, and a full wss URL is used as it is. A plain ws
        // URL, an empty pattern and a URL with user info each throw IllegalArgumentException.
        val pattern = config.videoServerUrlPattern
        assertEquals("wss://eu-1.media.example:443/janus", VideoServer("eu-1").webSocketUrl(pattern))
        assertEquals("wss://janus.example/janus", VideoServer("wss://janus.example/janus").webSocketUrl(pattern))
        assertThrows(IllegalArgumentException::class.java) { VideoServer("ws://janus.example/janus").webSocketUrl(pattern) }
        assertThrows(IllegalArgumentException::class.java) { VideoServer("eu-1").webSocketUrl("") }
        assertThrows(IllegalArgumentException::class.java) { VideoServer("wss://user@janus.example/janus").webSocketUrl(pattern) }
    }

    @Test
    fun customDrawerLinksToThePackagePrivateDrawer() {
        // GlCustomDrawer reaches GlGenericDrawer through a subclass in org.webrtc; a failed link
        // would throw IllegalAccessError here. Switching shaders releases the compiled program.
        GlCustomDrawer(VertexShader, FragmentShader).updateShaders(BackgroundRemovalVertexShader, BackgroundRemovalFragmentShader)
    }

    @Test
    fun screenStreamsArePrefixedPerUser() {
        // A screen share's stream id is the user id with "screen-" in front. toUserId strips the
        // prefix again.
        assertEquals(StreamId("screen-u1"), UserId("u1").toStreamId(true))
        assertEquals(StreamId("u1"), UserId("u1").toStreamId(false))
        assertEquals(UserId("u1"), StreamId("screen-u1").toUserId())
    }

    @Test
    fun moduleServesTheCallCodeAndTheRoomDataChannel() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // koinApplication builds an isolated Koin that is not registered globally. The first
        // module supplies what WebRtcModule takes from the app: context, leak watcher, config,
        // HTTP client and clock. close in finally releases it.
        val app = koinApplication {
            modules(
                module {
                    single<Context> { context }
                    single<LeakWatcher> { LeakWatcher.NOOP }
                    single { config }
                    single { OkHttpClient() }
                    single<Clock> { Clock.System }
                },
                WebRtcModule,
            )
        }
        try {
            val koin = app.koin
            // The loader resolves as a single instance, while MediaPreview is made anew on each
            // get.
            assertSame(koin.get<WebRtcLoader>(), koin.get<WebRtcLoader>())
            assertEquals(CallSessionFactoryImpl::class, koin.get<CallSessionFactory>()::class)
            // Each media check closes its own preview.
            assertNotSame(koin.get<MediaPreview>(), koin.get<MediaPreview>())

            // Within one room scope, the module's DataChannelClient and the API's
            // DataChannelClient resolve to the same object.
            val room = app.createInroomScope()
            assertSame(room.get<DataChannelClient>(), room.get<ApiDataChannelClient>())
        } finally {
            app.close()
        }
    }

    /** The call's service goes foreground with its notification, which follows a share and goes with the service. */
    @Test
    fun callServiceGoesForegroundWithItsNotificationAndTakesItAwayWhenDestroyed() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // As the app starts Koin: the service injects its notification manager from the root scope.
        startKoin { androidContext(context); modules(WebRtcModule) }
        try {
            // The Robolectric shadow of NotificationManager records every posted notification, so
            // the test can read what the service shows.
            val notifications = shadowOf(context.getSystemService(android.app.NotificationManager::class.java))
            val intent = Intent(context, WebRtcService::class.java)
            // onStartCommand runs with flags 0 and start id 1, which makes the service go
            // foreground.
            val service = Robolectric.buildService(WebRtcService::class.java, intent).create().startCommand(0, 1)
            // single() fails if the service ever posts a second notification instead of updating
            // the one it has.
            fun shown() = notifications.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString()
            assertEquals(NotificationChannels.WEBRTC.id, notifications.allNotifications.single().channelId)
            assertEquals(context.getString(R.string.notification_title_inroom), shown())
            assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL, service.get().foregroundServiceType)

            // A screen share with the microphone on, through the binder the call's service manager holds.
            (service.get().onBind(intent) as WebRtcServiceBinder).updateServiceFlags(true, true, false)
            assertEquals(context.getString(R.string.notification_title_screenshare), shown())
            // Sharing the screen with the microphone adds the media-projection and microphone
            // types to phone-call as a bitwise OR.
            assertEquals(
                ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION or
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
                service.get().foregroundServiceType,
            )

            // Zero notifications after destroy means the foreground notification is removed
            // together with the service.
            service.unbind().destroy()
            assertEquals(0, notifications.size())
        } finally {
            stopKoin()
        }
    }
}
