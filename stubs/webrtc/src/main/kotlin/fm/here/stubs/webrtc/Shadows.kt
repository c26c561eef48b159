/*
 * Stand-in for WebRTC's native engine, part 3: the Robolectric shadows of the org.webrtc native methods the app's
 * calls reach, over the package's own Java classes (the host instruments org.webrtc, so the other natives do
 * nothing). Each hands its handle to the engine's objects (Engine.kt, Peer.kt).
 */
package fm.here.stubs.webrtc

import android.content.Context
import org.webrtc.DataChannel
import org.webrtc.MediaConstraints
import org.webrtc.MediaSource
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport
import org.webrtc.RtpParameters
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender
import org.webrtc.RtpTransceiver
import org.webrtc.RtpTransceiver.RtpTransceiverDirection
import org.webrtc.SSLCertificateVerifier
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoFrame
import org.webrtc.VideoProcessor
import org.webrtc.VideoSink
import org.webrtc.VideoTrack
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The engine is linked into this host's process: loading its library succeeds. */
@Implements(className = "org.webrtc.NativeLibrary\$DefaultLoader", isInAndroidSdk = false)
class ShadowNativeLibraryLoader {
    @Implementation
    fun load(name: String): Boolean = true
}

@Implements(value = PeerConnectionFactory::class, isInAndroidSdk = false)
class ShadowPeerConnectionFactory {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeCreatePeerConnectionFactory(
            context: Context?,
            options: PeerConnectionFactory.Options?,
            audioDeviceModule: Long,
            audioEncoderFactory: Long,
            audioDecoderFactory: Long,
            encoderFactory: VideoEncoderFactory?,
            decoderFactory: VideoDecoderFactory?,
            audioProcessing: Long,
            fecControllerFactory: Long,
            networkControllerFactory: Long,
            networkStatePredictorFactory: Long,
            neteqFactory: Long,
        ): PeerConnectionFactory = ReflectionHelpers.callConstructor(
            PeerConnectionFactory::class.java,
            ClassParameter.from(Long::class.javaPrimitiveType, Engine.add(Factory(encoderFactory, decoderFactory))),
        )

        @JvmStatic
        @Implementation
        fun nativeCreateAudioSource(factory: Long, constraints: MediaConstraints?): Long = Engine.add(Source("audio"))

        @JvmStatic
        @Implementation
        fun nativeCreateVideoSource(factory: Long, isScreencast: Boolean, alignTimestamps: Boolean): Long = Engine.add(Source("video"))

        @JvmStatic
        @Implementation
        fun nativeCreateAudioTrack(factory: Long, id: String, source: Long): Long = Engine.add(Track("audio", id, Engine.get(source)))

        @JvmStatic
        @Implementation
        fun nativeCreateVideoTrack(factory: Long, id: String, source: Long): Long = Engine.add(Track("video", id, Engine.get(source)))

        @JvmStatic
        @Implementation
        fun nativeCreatePeerConnection(
            factory: Long,
            configuration: PeerConnection.RTCConfiguration,
            constraints: MediaConstraints?,
            observer: Long,
            verifier: SSLCertificateVerifier?,
        ): Long = Engine.add(Peer(Engine.get(factory), Engine.get(observer), configuration))

        @JvmStatic
        @Implementation
        fun nativeFreeFactory(factory: Long) = Engine.remove(factory)
    }
}

@Implements(value = PeerConnection::class, isInAndroidSdk = false)
class ShadowPeerConnection {
    @RealObject
    private lateinit var real: PeerConnection

    private val peer: Peer get() = Engine.get(ReflectionHelpers.getField<Long>(real, "nativePeerConnection"))

    @Implementation
    fun nativeGetLocalDescription(): SessionDescription? = Engine.sync { peer.local }

    @Implementation
    fun nativeGetRemoteDescription(): SessionDescription? = Engine.sync { peer.remote }

    @Implementation
    fun nativeCreateDataChannel(label: String, init: DataChannel.Init): DataChannel? =
        Engine.sync { peer.createDataChannel(label, init) }?.let(::DataChannel)

    @Implementation
    fun nativeCreateOffer(observer: SdpObserver, constraints: MediaConstraints?) = peer.let { Engine.post { it.createOffer(observer) } }

    @Implementation
    fun nativeCreateAnswer(observer: SdpObserver, constraints: MediaConstraints?) = peer.let { Engine.post { it.createAnswer(observer) } }

    @Implementation
    fun nativeSetLocalDescription(observer: SdpObserver, description: SessionDescription) =
        peer.let { Engine.post { it.setLocalDescription(observer, description) } }

    @Implementation
    fun nativeSetRemoteDescription(observer: SdpObserver, description: SessionDescription) =
        peer.let { Engine.post { it.setRemoteDescription(observer, description) } }

    @Implementation
    fun nativeRestartIce() = Engine.sync { peer.restartIce() }

    @Implementation
    fun nativeSetConfiguration(configuration: PeerConnection.RTCConfiguration): Boolean =
        Engine.sync { peer.run { if (!closed) this.configuration = configuration; !closed } }

    /**
     * The candidate text is ignored in this stub: any string is accepted once a remote description
     * is set and the connection is open, unlike WebRTC, which parses the candidate and rejects a
     * malformed one.
     */
    @Implementation
    fun nativeAddIceCandidate(sdpMid: String?, sdpMLineIndex: Int, sdp: String): Boolean = Engine.sync { !peer.closed && peer.remote != null }

    @Implementation
    fun nativeSignalingState(): PeerConnection.SignalingState = Engine.sync { peer.signaling }

    @Implementation
    fun nativeIceConnectionState(): PeerConnection.IceConnectionState = Engine.sync { peer.ice }

    @Implementation
    fun nativeIceGatheringState(): PeerConnection.IceGatheringState = Engine.sync { peer.gathering }

    @Implementation
    fun nativeClose() = Engine.sync { peer.close() }

    /** Stats of a connection that carries nothing: the report has no entries. */
    @Implementation
    fun nativeNewGetStats(callback: RTCStatsCollectorCallback) =
        Engine.post { callback.onStatsDelivered(RTCStatsReport(System.currentTimeMillis() * 1000, emptyMap())) }

    @Implementation
    fun nativeGetSenders(): List<RtpSender> = Engine.sync { peer.transceivers.values.filter { !it.stopped }.map { RtpSender(it.sender) } }

    @Implementation
    fun nativeGetReceivers(): List<RtpReceiver> = Engine.sync { peer.transceivers.values.filter { !it.stopped }.map { RtpReceiver(it.receiver) } }

    @Implementation
    fun nativeGetTransceivers(): List<RtpTransceiver> = Engine.sync {
        peer.transceivers.keys.map {
            ReflectionHelpers.callConstructor(RtpTransceiver::class.java, ClassParameter.from(Long::class.javaPrimitiveType, it))
        }
    }

    @Implementation
    fun nativeAddTrack(track: Long, streamIds: List<String>): RtpSender? = Engine.sync { peer.addTrack(track, streamIds) }?.let(::RtpSender)

    @Implementation
    fun nativeRemoveTrack(sender: Long): Boolean = Engine.sync { peer.removeTrack(sender) }

    companion object {
        @JvmStatic
        @Implementation
        fun nativeCreatePeerConnectionObserver(observer: PeerConnection.Observer): Long = Engine.add(observer)

        @JvmStatic
        @Implementation
        fun nativeFreeOwnedPeerConnection(peer: Long) = Engine.remove(peer)
    }
}

@Implements(value = RtpTransceiver::class, isInAndroidSdk = false)
class ShadowRtpTransceiver {
    companion object {
        private fun of(handle: Long) = Engine.get<Transceiver>(handle)

        @JvmStatic
        @Implementation
        fun nativeGetMediaType(transceiver: Long): MediaStreamTrack.MediaType =
            if (of(transceiver).kind == "audio") MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO else MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO

        @JvmStatic
        @Implementation
        fun nativeGetMid(transceiver: Long): String? = Engine.sync { of(transceiver).mid }

        @JvmStatic
        @Implementation
        fun nativeGetSender(transceiver: Long) = RtpSender(of(transceiver).sender)

        @JvmStatic
        @Implementation
        fun nativeGetReceiver(transceiver: Long) = RtpReceiver(of(transceiver).receiver)

        @JvmStatic
        @Implementation
        fun nativeStopped(transceiver: Long): Boolean = Engine.sync { of(transceiver).stopped }

        @JvmStatic
        @Implementation
        fun nativeDirection(transceiver: Long): RtpTransceiverDirection = Engine.sync { of(transceiver).direction }

        @JvmStatic
        @Implementation
        fun nativeCurrentDirection(transceiver: Long): RtpTransceiverDirection? = Engine.sync { of(transceiver).current }

        @JvmStatic
        @Implementation
        fun nativeStopInternal(transceiver: Long) = Engine.sync { of(transceiver).let { it.peer.stop(it) } }

        @JvmStatic
        @Implementation
        fun nativeStopStandard(transceiver: Long) = Engine.sync { of(transceiver).let { it.peer.stop(it) } }

        @JvmStatic
        @Implementation
        fun nativeSetDirection(transceiver: Long, direction: RtpTransceiverDirection): Boolean =
            Engine.sync { of(transceiver).let { it.peer.setDirection(it, direction) } }
    }
}

@Implements(value = RtpSender::class, isInAndroidSdk = false)
class ShadowRtpSender {
    companion object {
        private fun of(handle: Long) = Engine.get<Sender>(handle)

        @JvmStatic
        @Implementation
        fun nativeSetTrack(sender: Long, track: Long): Boolean = Engine.sync {
            (track == 0L || Engine.get<Track>(track).kind == of(sender).kind).also { if (it) of(sender).track = track }
        }

        @JvmStatic
        @Implementation
        fun nativeGetTrack(sender: Long): Long = of(sender).track

        @JvmStatic
        @Implementation
        fun nativeSetStreams(sender: Long, streams: List<String>) = Engine.sync { of(sender).streams = streams.toList() }

        @JvmStatic
        @Implementation
        fun nativeGetStreams(sender: Long): List<String> = Engine.sync { of(sender).streams }

        /** Takes parameters got from this sender (same transaction), with no more encodings than it has. */
        @JvmStatic
        @Implementation
        fun nativeSetParameters(sender: Long, parameters: RtpParameters): Boolean = Engine.sync {
            val current = of(sender).parameters
            (parameters.transactionId == current.transactionId && parameters.encodings.size == current.encodings.size)
                .also { if (it) of(sender).parameters = parameters }
        }

        @JvmStatic
        @Implementation
        fun nativeGetParameters(sender: Long): RtpParameters = Engine.sync { of(sender).parameters }

        @JvmStatic
        @Implementation
        fun nativeGetId(sender: Long): String = of(sender).id

        @JvmStatic
        @Implementation
        fun nativeGetMediaType(sender: Long): String = of(sender).kind
    }
}

@Implements(value = RtpReceiver::class, isInAndroidSdk = false)
class ShadowRtpReceiver {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeGetTrack(receiver: Long): Long = Engine.get<Receiver>(receiver).track

        @JvmStatic
        @Implementation
        fun nativeGetId(receiver: Long): String = Engine.get<Receiver>(receiver).id
    }
}

@Implements(value = MediaStreamTrack::class, isInAndroidSdk = false)
class ShadowMediaStreamTrack {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeGetId(track: Long): String = Engine.get<Track>(track).id

        @JvmStatic
        @Implementation
        fun nativeGetKind(track: Long): String = Engine.get<Track>(track).kind

        @JvmStatic
        @Implementation
        fun nativeGetEnabled(track: Long): Boolean = Engine.get<Track>(track).enabled

        @JvmStatic
        @Implementation
        fun nativeSetEnabled(track: Long, enabled: Boolean): Boolean = true.also { Engine.get<Track>(track).enabled = enabled }

        @JvmStatic
        @Implementation
        fun nativeGetState(track: Long): MediaStreamTrack.State =
            if (Engine.get<Track>(track).ended) MediaStreamTrack.State.ENDED else MediaStreamTrack.State.LIVE
    }
}

@Implements(value = VideoTrack::class, isInAndroidSdk = false)
class ShadowVideoTrack {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeWrapSink(sink: VideoSink): Long = Engine.add(sink)

        @JvmStatic
        @Implementation
        fun nativeAddSink(track: Long, sink: Long) {
            Engine.get<Track>(track).sinks += Engine.get<VideoSink>(sink)
        }

        @JvmStatic
        @Implementation
        fun nativeRemoveSink(track: Long, sink: Long) {
            Engine.get<Track>(track).sinks -= Engine.get<VideoSink>(sink)
        }

        @JvmStatic
        @Implementation
        fun nativeFreeSink(sink: Long) = Engine.remove(sink)
    }
}

/**
 * A capturer's frames on this device: they are adapted to the output format asked for and reach the sinks of the
 * source's enabled tracks (the local preview); nothing is encoded or sent.
 */
@Implements(className = "org.webrtc.NativeAndroidVideoTrackSource", isInAndroidSdk = false)
class ShadowNativeAndroidVideoTrackSource {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeSetState(source: Long, live: Boolean) {
            Engine.get<Source>(source).live = live
        }

        /**
         * In this stub only the four dimensions are stored. The pixel caps and the frame-rate cap
         * are ignored, unlike WebRTC, whose video adapter also honours them.
         */
        @JvmStatic
        @Implementation
        fun nativeAdaptOutputFormat(
            source: Long,
            landscapeWidth: Int,
            landscapeHeight: Int,
            maxLandscapePixels: Int?,
            portraitWidth: Int,
            portraitHeight: Int,
            maxPortraitPixels: Int?,
            maxFps: Int?,
        ) {
            Engine.get<Source>(source).format = intArrayOf(landscapeWidth, landscapeHeight, portraitWidth, portraitHeight)
        }

        /**
         * This stub never drops or crops a frame, unlike WebRTC, whose adapter can drop frames to
         * stay under the frame-rate cap and can crop to the requested aspect. Here the whole frame
         * is only scaled down to fit the stored box, then rounded down to even sizes of at least
         * 2. For example, 1280x720 into a 640x480 landscape box gives scale min(1, 0.5, 0.667) =
         * 0.5, so 640x360.
         */
        @JvmStatic
        @Implementation
        fun nativeAdaptFrame(source: Long, width: Int, height: Int, rotation: Int, timestampNs: Long): VideoProcessor.FrameAdaptationParameters {
            val format = Engine.get<Source>(source).format
            val (maxWidth, maxHeight) = when {
                format == null -> width to height
                width >= height -> format[0] to format[1]
                else -> format[2] to format[3]
            }
            val scale = minOf(1.0, maxWidth.toDouble() / width, maxHeight.toDouble() / height)
            val scaledWidth = ((width * scale).toInt() and 1.inv()).coerceAtLeast(2)
            val scaledHeight = ((height * scale).toInt() and 1.inv()).coerceAtLeast(2)
            return VideoProcessor.FrameAdaptationParameters(0, 0, width, height, scaledWidth, scaledHeight, timestampNs, false)
        }

        @JvmStatic
        @Implementation
        fun nativeOnFrameCaptured(source: Long, rotation: Int, timestampNs: Long, buffer: VideoFrame.Buffer) {
            val frame = VideoFrame(buffer, rotation, timestampNs)
            for (track in Engine.get<Source>(source).tracks) {
                if (track.enabled) track.sinks.forEach { it.onFrame(frame) }
            }
        }
    }
}

@Implements(value = MediaSource::class, isInAndroidSdk = false)
class ShadowMediaSource {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeGetState(source: Long): MediaSource.State =
            if (Engine.get<Source>(source).live) MediaSource.State.LIVE else MediaSource.State.ENDED
    }
}

@Implements(value = DataChannel::class, isInAndroidSdk = false)
class ShadowDataChannel {
    @RealObject
    private lateinit var real: DataChannel

    private val channel: Channel get() = Engine.get(ReflectionHelpers.getField<Long>(real, "nativeDataChannel"))

    @Implementation
    fun nativeRegisterObserver(observer: DataChannel.Observer): Long = Engine.sync { channel.observer = observer; Engine.add(observer) }

    @Implementation
    fun nativeUnregisterObserver(observer: Long) = Engine.sync {
        if (channel.observer === Engine.get(observer)) channel.observer = null
        Engine.remove(observer)
    }

    @Implementation
    fun nativeLabel(): String = channel.label

    @Implementation
    fun nativeId(): Int = channel.id

    @Implementation
    fun nativeState(): DataChannel.State = channel.state

    /**
     * Always 0 in this stub, unlike WebRTC, which reports the bytes queued on the channel but not
     * yet sent.
     */
    @Implementation
    fun nativeBufferedAmount(): Long = 0

    @Implementation
    fun nativeClose() = Engine.sync {
        if (channel.state == DataChannel.State.CONNECTING || channel.state == DataChannel.State.OPEN) {
            channel.change(DataChannel.State.CLOSING)
            channel.change(DataChannel.State.CLOSED)
        }
    }

    /** A message leaves an open channel (and goes nowhere); a channel not open refuses it. */
    @Implementation
    fun nativeSend(data: ByteArray, binary: Boolean): Boolean = channel.state == DataChannel.State.OPEN
}

/** The engine's software video codecs (libvpx VP8 and VP9, AV1); the host has no hardware ones. */
internal val SOFTWARE_CODECS = listOf(
    VideoCodecInfo("VP8", emptyMap(), emptyList()),
    VideoCodecInfo("VP9", mapOf("profile-id" to "0"), emptyList()),
    VideoCodecInfo("AV1", mapOf("level-idx" to "5", "profile" to "0", "tier" to "0"), emptyList()),
)

@Implements(value = SoftwareVideoEncoderFactory::class, isInAndroidSdk = false)
class ShadowSoftwareVideoEncoderFactory {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeCreateFactory(): Long = Engine.add(SOFTWARE_CODECS)

        @JvmStatic
        @Implementation
        fun nativeGetSupportedCodecs(factory: Long): List<VideoCodecInfo> = SOFTWARE_CODECS

        @JvmStatic
        @Implementation
        fun nativeIsSupported(factory: Long, info: VideoCodecInfo): Boolean = SOFTWARE_CODECS.any { it.name.equals(info.name, true) }
    }
}

@Implements(value = SoftwareVideoDecoderFactory::class, isInAndroidSdk = false)
class ShadowSoftwareVideoDecoderFactory {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeCreateFactory(): Long = Engine.add(SOFTWARE_CODECS)

        @JvmStatic
        @Implementation
        fun nativeGetSupportedCodecs(factory: Long): List<VideoCodecInfo> = SOFTWARE_CODECS

        @JvmStatic
        @Implementation
        fun nativeIsSupported(factory: Long, info: VideoCodecInfo): Boolean = SOFTWARE_CODECS.any { it.name.equals(info.name, true) }
    }
}
