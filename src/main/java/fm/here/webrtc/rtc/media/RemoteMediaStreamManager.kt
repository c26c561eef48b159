/*
 * Keeps the remote WebRTC audio and video tracks of a Janus subscription and connects video tracks
 * to EGL renderers drawn onto SurfaceTextures supplied by the caller. subscribedFeedsUpdate caches
 * the active feeds, and onNewRemoteTrack matches each incoming receiver to a cached feed by mid,
 * then publishes the track in one of two StateFlow maps keyed by StreamId. A renderer sits in
 * videoSinks while it is added to its track, or in pendingVideoSinks while no track exists for its
 * StreamId. It moves back to pending when a feed is removed or tracks are detached, so a later
 * track with the same StreamId picks it up. Subscription changes are passed on to JanusWebSocket.
 */
package fm.here.webrtc.rtc.media

import android.graphics.SurfaceTexture

import fm.here.base.coroutines.mapState
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.MediaStream
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.gl.EGLRendererProvider
import fm.here.webrtc.janus.data.Feed
import fm.here.webrtc.janus.data.StreamId
import fm.here.webrtc.janus.socket.JanusWebSocket
import fm.here.webrtc.rtc.data.PeerConnectionConfig
import fm.here.webrtc.rtc.data.RemoteMediaTrack
import fm.here.webrtc.rtc.media.audio.AudioLevelMeter
import fm.here.webrtc.util.toAudioStream
import fm.here.webrtc.util.toStreamId

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import org.webrtc.AudioTrack
import org.webrtc.MediaStreamTrack
import org.webrtc.RtpReceiver
import org.webrtc.SurfaceEglRenderer
import org.webrtc.VideoTrack

import timber.log.Timber

class RemoteMediaStreamManager(
    private val janusWebSocket: JanusWebSocket,
    private val rendererProvider: EGLRendererProvider,
    private val config: PeerConnectionConfig,
) {

    /**
     * Holds only feeds marked active. onNewRemoteTrack looks up feeds here by mid, so tracks for
     * feeds missing from this list are dropped.
     */
    private var subscribedFeeds: List<Feed> = emptyList()

    /**
     * Renderers that have been added as sinks to a track currently present in mutableVideoTracks.
     */
    private val videoSinks = HashMap<StreamId, SurfaceEglRenderer>()
    /**
     * Renderers created before their track arrived, or kept after the track went away.
     * attachVideoSink and addVideoTrack move them into videoSinks.
     */
    private val pendingVideoSinks = HashMap<StreamId, SurfaceEglRenderer>()

    private val mutableAudioTracks =
        MutableStateFlow<Map<StreamId, RemoteMediaTrack.AudioRemoteMediaTrack>>(emptyMap())
    private val mutableVideoTracks =
        MutableStateFlow<Map<StreamId, RemoteMediaTrack.VideoRemoteMediaTrack>>(emptyMap())

    fun addRemoteVideoSink(
        videoStream: VideoStream,
        surfaceTexture: SurfaceTexture,
        shouldRemoveBackground: Boolean,
    ) {
        // Releases any earlier renderer for this stream first, so the new renderer never runs
        // alongside an old one for the same StreamId.
        stopRemoteVideoRender(videoStream)

        val streamId = videoStream.toStreamId()
        val customFps = when (videoStream) {
            is VideoStream.CameraStream -> config.videoFps
            is VideoStream.ScreenVideoStream -> config.screenshareVideoFps
        }
        val videoResolution = when (videoStream) {
            is VideoStream.CameraStream -> config.videoMaxResolution
            is VideoStream.ScreenVideoStream -> config.screenshareMaxResolution
        }

        // The buffer is square, using the maximum resolution for both sides. For example, a value
        // of 720 gives a 720x720 buffer.
        surfaceTexture.setDefaultBufferSize(videoResolution, videoResolution)
        val renderer = rendererProvider.createSurfaceTextureRenderer(
            surfaceTexture,
            streamId,
            shouldRemoveBackground,
        )
        // Camera video is mirrored and screen share video is not.
        renderer.setMirror(videoStream !is VideoStream.ScreenVideoStream)
        renderer.setFpsReduction(customFps.toFloat())

        // Only camera streams without background removal are forced to a 1:1 layout aspect ratio.
        if (videoStream is VideoStream.CameraStream) {
            if (!shouldRemoveBackground) {
                renderer.setLayoutAspectRatio(1.0f)
            }
        }

        // Adds the renderer to the track at once if the track is known, otherwise parks it as
        // pending.
        attachVideoSink(videoStream.toStreamId(), renderer)
    }

    fun subscribedFeedsUpdate(feeds: List<Feed>) {
        // Remove disabled video and audio tracks
        val removedFeeds = subscribedFeeds - feeds
        for (feed in removedFeeds) {
            remoteUnsubscribed(feed.streamId)
        }
        // Cache the feeds for processing on new track received
        subscribedFeeds = feeds.filter { it.active }
    }

    fun onNewRemoteTrack(mid: String, receiver: RtpReceiver) {
        // track() throws IllegalStateException once the receiver has been disposed. Such receivers
        // are logged and skipped.
        val isPublishedFeed = try {
            receiver.track()?.state() == MediaStreamTrack.State.LIVE
        } catch (ex: IllegalStateException) {
            log.w("Ignoring a track from a replaced subscriber: ${ex.message}")
            return
        }
        // A null track or one that is not LIVE is ignored.
        if (!isPublishedFeed) return

        val feed = subscribedFeeds.firstOrNull { it.mid == mid }
        if (feed == null) {
            // Ignore: we've received a new remote track, but we don't have subscribed feed for it
            return
        }

        when (receiver.track()?.kind()) {
            "video" -> {
                addVideoTrack(feed, receiver)
            }

            "audio" -> {
                addAudioTrack(feed, receiver)
            }

            else -> {
                // error() throws IllegalStateException for any kind other than audio or video.
                error("Unexpected track kind: ${receiver.track()?.kind()}")
            }
        }
    }

    private fun addVideoTrack(feed: Feed, receiver: RtpReceiver) {
        val track = receiver.track() as VideoTrack
        // Replaces any existing entry for the same StreamId and emits a new map to collectors of
        // videoTracks().
        mutableVideoTracks.value += feed.streamId to RemoteMediaTrack.VideoRemoteMediaTrack(
            feed.streamId,
            receiver.id(),
            feed.mid,
            track
        )
        // Because the track is now in the map, attachVideoSink adds the pending renderer and moves
        // it into videoSinks.
        if (pendingVideoSinks.containsKey(feed.streamId)) {
            val sink = pendingVideoSinks.getValue(feed.streamId)
            attachVideoSink(feed.streamId, sink)
            pendingVideoSinks.remove(feed.streamId)
        }
        if (videoSinks.containsKey(feed.streamId)) {
            track.addSink(videoSinks[feed.streamId])
        }
    }

    private fun addAudioTrack(feed: Feed, receiver: RtpReceiver) {
        val streamId = feed.streamId
        val track = receiver.track() as AudioTrack
        // New audio tracks start at volume 1.0. The AudioLevelMeter is added as a sink, and
        // getRemoteAudioLevels reads levels from it.
        mutableAudioTracks.value += streamId to RemoteMediaTrack.AudioRemoteMediaTrack(
            streamId,
            receiver.id(),
            feed.mid,
            track,
            1.0f,
            AudioLevelMeter().also { track.addSink(it) },
        )
    }

    /**
     * The renderer is not released here. It is parked as pending so that a re-subscribed feed with
     * the same StreamId renders to the same surface.
     */
    private fun remoteUnsubscribed(remoteStreamId: StreamId) {
        mutableVideoTracks.value -= remoteStreamId
        val renderer = videoSinks.remove(remoteStreamId)
        if (renderer != null) {
            pendingVideoSinks[remoteStreamId] = renderer
        }
        mutableAudioTracks.value -= remoteStreamId
    }

    /**
     * Checks the current track map to decide whether the renderer can be used now or has to wait
     * in pendingVideoSinks.
     */
    private fun attachVideoSink(remoteStreamId: StreamId, renderer: SurfaceEglRenderer) {
        if (mutableVideoTracks.value.containsKey(remoteStreamId)) {
            val mediaTrack = mutableVideoTracks.value.getValue(remoteStreamId).track
            mediaTrack.addSink(renderer)
            videoSinks[remoteStreamId] = renderer
        } else {
            pendingVideoSinks[remoteStreamId] = renderer
        }
    }

    fun audioTracks(): StateFlow<Map<StreamId, RemoteMediaTrack.AudioRemoteMediaTrack>> {
        return mutableAudioTracks
    }

    fun videoTracks(): StateFlow<Map<StreamId, RemoteMediaTrack.VideoRemoteMediaTrack>> {
        return mutableVideoTracks
    }

    fun setRemoteAudioEnabled(audioStream: AudioStream, isEnabled: Boolean) {
        // Like setRemoteAudioVolume, this does nothing if the stream has no audio track.
        mutableAudioTracks.value[audioStream.toStreamId()]
            ?.track?.setEnabled(isEnabled)
    }

    /**
     * Does nothing if the stream has no audio track. Otherwise the volume is applied to the track,
     * and the stored copy is updated so that audioStreamVolumes emits the new value.
     */
    fun setRemoteAudioVolume(audioStream: AudioStream, volume: Float) {
        mutableAudioTracks.value[audioStream.toStreamId()]?.let { audioTrack ->
            audioTrack.track.setVolume(volume.toDouble())
            mutableAudioTracks.value += audioStream.toStreamId() to audioTrack.copy(
                audioVolume = volume
            )
        }
    }

    fun audioStreamVolumes(): StateFlow<Map<AudioStream, Float>> {
        // Keys are converted back from StreamId to AudioStream, so the result changes whenever the
        // audio track map changes.
        return mutableAudioTracks.mapState { audioTracks ->
            audioTracks.map { (streamId, track) -> streamId.toAudioStream() to track.audioVolume }
                .toMap()
        }
    }

    /**
     * If reading a level fails, a warning is logged and that stream reports 0.
     */
    fun getRemoteAudioLevels(): Map<StreamId, Float> =
        mutableAudioTracks.value
            .mapValues { (streamId, audioMediaTrack) ->
                runCatching {
                    audioMediaTrack.levelMeter.level
                }.onFailure { error ->
                    log.w("Failed to get audio level for $streamId: ${error.message}")
                }.getOrDefault(0F)
            }

    fun stopRemoteVideoRender(videoStream: VideoStream) {
        val streamId = videoStream.toStreamId()

        // Both maps are checked because the renderer may be attached or still pending. Each one
        // found is removed from its track, if any, and released through rendererProvider by
        // StreamId.
        val pending = pendingVideoSinks.remove(streamId)
        if (pending != null) {
            val mediaTrack = mutableVideoTracks.value[streamId]
            mediaTrack?.track?.removeSink(pending)
            rendererProvider.releaseRenderer(streamId)
        }

        val existing = videoSinks.remove(streamId)
        if (existing != null) {
            val mediaTrack = mutableVideoTracks.value[streamId]
            mediaTrack?.track?.removeSink(existing)
            rendererProvider.releaseRenderer(streamId)
        }
    }

    fun releaseSurface(videoStream: VideoStream) {
        val streamId = videoStream.toStreamId()

        // Follows the same steps as stopRemoteVideoRender, and also releases the SurfaceTexture
        // kept for this StreamId.
        val pending = pendingVideoSinks.remove(streamId)
        if (pending != null) {
            val mediaTrack = mutableVideoTracks.value[streamId]
            mediaTrack?.track?.removeSink(pending)
            rendererProvider.releaseRenderer(streamId)
            rendererProvider.releaseSurfaceTexture(streamId)
        }

        val existing = videoSinks.remove(streamId)
        if (existing != null) {
            val mediaTrack = mutableVideoTracks.value[streamId]
            mediaTrack?.track?.removeSink(existing)
            rendererProvider.releaseRenderer(streamId)
            rendererProvider.releaseSurfaceTexture(streamId)
        }
    }

    fun subscribeToStreams(streams: List<VideoStream>) {
        // An empty list sends nothing to Janus.
        val streamIds = streams.map { it.toStreamId() }.takeIf { it.isNotEmpty() }
        if (streamIds != null) {
            log.d("Subscribing to ${streamIds.joinToString()}")
            janusWebSocket.updateVideoSubscriptions(
                subscriptionStreamIds = streamIds,
            )
        }
    }

    fun updateVideoSubscriptions(
        subscribeStreams: List<VideoStream>,
        unsubscribeStreams: List<VideoStream>,
    ) {
        log.d("Subscribed to: $subscribeStreams \n" + "Unsubscribed from: $unsubscribeStreams")
        // Unlike subscribeToStreams, this call is sent even when both lists are empty.
        janusWebSocket.updateVideoSubscriptions(
            subscriptionStreamIds = subscribeStreams.map { it.toStreamId() },
            unsubscriptionStreamIds = unsubscribeStreams.map { it.toStreamId() },
        )
    }

    fun pauseVideoStreams() {
        janusWebSocket.unsubscribeVideoStreams()
    }

    fun resumeVideoStreams() {
        janusWebSocket.resubscribeToVideoStreams()
    }

    // Re-attaches the known sinks to every live and enabled video track
    fun checkActiveStreams() {
        mutableVideoTracks.value.values.forEach { track ->
            val mediaTrack = track.track
            // Only live, enabled tracks get their sink re-added. Tracks without a known sink are
            // skipped.
            if (mediaTrack.state() == MediaStreamTrack.State.LIVE && mediaTrack.enabled()) {
                videoSinks[track.streamId]?.let { sink ->
                    mediaTrack.addSink(sink)
                }
            }
        }
    }

    // Detaches the sinks from all tracks and keeps them as pending until the tracks come back
    fun detachRemoteTracks() {
        mutableVideoTracks.value.forEach { (streamId, track) ->
            videoSinks.remove(streamId)?.let { sink ->
                runCatching { track.track.removeSink(sink) }
                pendingVideoSinks[streamId] = sink
            }
        }
        // Both track maps are emptied, so collectors see no remote tracks until onNewRemoteTrack
        // delivers them again.
        mutableVideoTracks.value = emptyMap()
        mutableAudioTracks.value = emptyMap()
    }

    fun close() {
        // Renderers are released directly with release() rather than through rendererProvider, and
        // both sink maps are emptied afterwards.
        mutableVideoTracks.value = emptyMap()

        videoSinks.values.forEach { sink ->
            sink.release()
        }
        videoSinks.clear()

        pendingVideoSinks.values.forEach { pendingSink ->
            pendingSink.release()
        }
        pendingVideoSinks.clear()

        mutableAudioTracks.value = emptyMap()
    }

    private fun MediaStream.toStreamId(): StreamId {
        // Screen streams map to a StreamId with the flag set to true, and camera and mic streams
        // map to one with it set to false. As a result, a user's camera and mic streams share a
        // StreamId, as do their screen video and screen audio streams.
        return when (this) {
            is VideoStream.CameraStream -> userId.toStreamId(false)
            is VideoStream.ScreenVideoStream -> userId.toStreamId(true)
            is AudioStream.MicStream -> userId.toStreamId(false)
            is AudioStream.ScreenAudioStream -> userId.toStreamId(true)
        }
    }

    fun toggleBackgroundRemoval(mapKeys: Map<VideoStream.CameraStream, Boolean>) {
        // The setting is passed to rendererProvider for each camera stream's StreamId.
        for ((cameraStream, useAi) in mapKeys) {
            rendererProvider.toggleBackgroundRemoval(cameraStream.toStreamId(), useAi)
        }
    }

    companion object {
        /**
         * The getter calls Timber.tag on every access, so each log call is made with this tag.
         */
        private val log: Timber.Tree
            get() = Timber.tag("RemoteMediaStreamManager")
    }
}
