/*
 * Plays short sounds by two paths: app sounds are fetched through the cache, loaded into a
 * SoundPool and later replayed by sample id, while remote sounds go to a small pool of AudioPlayer
 * instances. Players are reused when Ready or Idle and created up to a cap otherwise. Each new
 * player gets a coroutine that closes and drops it after it has stayed Ready too long. The player
 * list and idle-job map are shared by play calls, those coroutines and stopPlayback, which tears
 * everything down.
 */
package fm.here.media.soundplayer

import android.content.Context
import android.media.SoundPool
import fm.here.media.mediaplayer.AudioPlayer
import fm.here.media.mediaplayer.MediaPlaybackState
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

class SoundPlayer(
    private val context: Context,
    private val soundCache: SoundCache,
    private val coroutineScope: CoroutineScope,
) {

    companion object {
        private const val MAX_MEDIAPLAYER_COUNT = 5
        private const val MAX_SOUNDPOOL_STREAMS = 10

        internal val MEDIAPLAYER_IDLE_DURATION = 10.seconds

        private val log: Timber.Tree
            get() = Timber.tag("SoundPlayer")
    }

    internal val audioPlayers = mutableListOf<AudioPlayer>()
    /**
     * Maps each app sound to the sample id that SoundPool.load returned.
     */
    private val loadedSounds = mutableMapOf<Sound.AppSound, Int>()
    private val idleJobs = mutableMapOf<AudioPlayer, Job>()

    // Each sample is played as soon as it has finished loading
    private val soundPool: SoundPool by lazy {
        SoundPool.Builder()
            .setMaxStreams(MAX_SOUNDPOOL_STREAMS)
            .build()
            .apply {
                setOnLoadCompleteListener { soundPool, sampleId, _ ->
                    soundPool.play(sampleId, 1f, 1f, 1, 0, 1f)
                }
            }
    }

    fun play(sound: Sound) {
        when (sound) {
            is Sound.RemoteSound -> playRemoteSound(sound)
            is Sound.AppSound -> playAppSound(sound)
        }
    }

    private fun playAppSound(sound: Sound.AppSound) {
        // The first call only loads the sample, and the load-complete listener plays it; later
        // calls replay the stored id directly.
        if (loadedSounds.containsKey(sound)) {
            soundPool.play(loadedSounds[sound]!!, 1f, 1f, 1, 0, 1f)
        } else {
            coroutineScope.launch {
                try {
                    // A null result from the cache means nothing is loaded, played or logged.
                    soundCache.getOrCache(sound.uri)
                        ?.let {
                            val fileUri = it.absolutePath
                            loadedSounds[sound] = soundPool.load(fileUri, 1)
                        }
                } catch (ex: Throwable) {
                    // Ordinary cancellation is rethrown so the coroutine ends normally, while
                    // timeouts and all other failures are only logged.
                    if (ex is CancellationException && ex !is TimeoutCancellationException) {
                        throw ex
                    }
                    log.e(ex, "Failed to play sound: ${sound.uri}")
                }
            }
        }
    }

    private fun playRemoteSound(sound: Sound.RemoteSound) {
        // A null player means the sound is skipped without logging.
        getOrCreateMediaPlayer()?.play(sound.uri)
    }

    // Gets an existing ready or idle AudioPlayer or creates a new one (up to MAX_MEDIAPLAYER_COUNT)
    // and caches it for reuse. Players in any other state are not handed out again.
    private fun getOrCreateMediaPlayer(): AudioPlayer? {
        return audioPlayers.firstOrNull {
            with(it.observe().value) {
                this == MediaPlaybackState.Ready || this == MediaPlaybackState.Idle
            }
        } ?: run {
            // For example, with five players all busy, no player is created and null is returned.
            if (audioPlayers.size < MAX_MEDIAPLAYER_COUNT) {
                AudioPlayer(context).apply {
                    observe()
                    // Closes and drops the player once it has stayed Ready for MEDIAPLAYER_IDLE_DURATION
                    idleJobs[this] = coroutineScope.launch {
                        // collectLatest restarts the wait on every state change, so a player that
                        // leaves Ready within ten seconds is kept.
                        this@apply.observe().collectLatest { state ->
                            if (state == MediaPlaybackState.Ready) {
                                delay(MEDIAPLAYER_IDLE_DURATION)
                                this@apply.close()
                                audioPlayers.remove(this@apply)
                                idleJobs.remove(this@apply)?.cancel()
                            }
                        }
                    }
                }.also { audioPlayers.add(it) }
            } else {
                null
            }
        }
    }

    fun stopPlayback() {
        audioPlayers.forEach { it.close() }
        audioPlayers.clear()
        idleJobs.values.forEach { it.cancel() }
        idleJobs.clear()
        // Only pauses active streams; loaded samples and their stored ids remain for later plays.
        soundPool.autoPause()
    }
}
