/*
 * Drives the pending voice note: it owns the recorder and the player, keeps recording and playback
 * data in remembered Compose state, and turns UI events into recorder and player calls. While
 * isRecording is true, a 50 ms ticker samples duration and amplitude into the waveform and stops
 * the recording on its own once MAX_DURATION is passed. While playback is PLAYING, a 100 ms ticker
 * copies the play position. Player state flows back in through the player's observe stream, so
 * playbackState follows the player rather than the events. Leaving composition stops the recorder
 * and closes the player.
 */
package fm.here.ui.features.chats.chat

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.core.net.toUri
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.tickerFlow
import fm.here.core.data.MessageStyle
import fm.here.core.features.profile.UserProfileRepository
import fm.here.media.mediaplayer.AudioPlayer
import fm.here.media.mediaplayer.MediaPlaybackState
import fm.here.media.recorder.AudioRecorder
import fm.here.media.soundplayer.SoundPlayer
import fm.here.media.soundplayer.asAppSound
import fm.here.ui.features.chats.chat.PendingVoiceNote.Event.Cancel
import fm.here.ui.features.chats.chat.PendingVoiceNote.Event.OnSendClick
import fm.here.ui.features.chats.chat.PendingVoiceNote.Event.SeekTo
import fm.here.ui.features.chats.chat.PendingVoiceNote.Event.StartRecording
import fm.here.ui.features.chats.chat.PendingVoiceNote.Event.StopRecording
import fm.here.ui.features.chats.chat.PendingVoiceNote.Event.TogglePlayback
import fm.here.ui.features.chats.chat.PendingVoiceNote.State.PlayBackState
import fm.here.uicore.config.Config
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Five minutes plus half a second, 300.5 s in all; the recording ticker stops the recording on the
 * first sample above this.
 */
internal val MAX_DURATION = 5.toDuration(DurationUnit.MINUTES) + 0.5.toDuration(DurationUnit.SECONDS)
/**
 * A stop requested earlier than 100 ms into the recording is held back until this much has been
 * recorded.
 */
internal val MIN_DURATION = 100.toDuration(DurationUnit.MILLISECONDS)

class PendingVoiceNotePresenter(
    private val audioPlayer: AudioPlayer,
    private val audioRecorder: AudioRecorder,
    private val config: Config,
    private val soundPlayer: SoundPlayer,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<PendingVoiceNote.State> {

    @Composable
    override fun present(): PendingVoiceNote.State {
        val scope = rememberCoroutineScope()

        val maxDuration = MAX_DURATION
        // Kept as one remembered instance that the ticker mutates through update; only resetState
        // replaces it.
        var audioWaveformState by remember { mutableStateOf(AudioWaveformState()) }

        var recordingDuration by remember { mutableStateOf(Duration.ZERO) }
        var currentPlayTime by remember { mutableStateOf(Duration.ZERO) }
        var isRecording by remember { mutableStateOf(false) }
        var playbackState by remember { mutableStateOf(PlayBackState.IDLE) }
        var recording by remember { mutableStateOf<Uri?>(null) }
        var playbackDuration by remember { mutableStateOf(Duration.ZERO) }

        // Start of the visible waveform window while recording
        val startDuration by
            remember {
                // Worked with maxDuration 300.5 s: at 10 s the start is 0 and at 100 s it is 85 s.
                // From 285.5 s on it stays at 270.5 s, so the window never runs past the maximum.
                derivedStateOf {
                    when {
                        recordingDuration < 15.seconds -> Duration.ZERO
                        recordingDuration < maxDuration - 15.seconds ->
                            recordingDuration - 15.seconds
                        else -> maxDuration - 30.seconds
                    }
                }
            }

        // Falls back to MessageStyle.EMPTY while the profile has no result.
        val messageStyle by
            rememberStateFlowAsState {
                userProfileRepository
                    .observe()
                    .mapState { it.result?.messageStyle ?: MessageStyle.EMPTY }
            }

        // Clears everything except recording, so the last Uri is kept until a later stop replaces
        // it.
        fun resetState() {
            audioWaveformState = AudioWaveformState()
            recordingDuration = Duration.ZERO
            currentPlayTime = Duration.ZERO
            isRecording = false
            playbackState = PlayBackState.IDLE
            playbackDuration = Duration.ZERO
        }

        // Keyed on Unit, so the three collectors start once and are cancelled when the presenter
        // leaves composition.
        LaunchedEffect(Unit) {
            audioPlayer
                .observe()
                .map {
                    when (it) {
                        is MediaPlaybackState.Playing -> PlayBackState.PLAYING
                        is MediaPlaybackState.Ready -> {
                            // The duration is read on Ready, so playbackDuration is only known
                            // once the player has loaded the recording.
                            playbackDuration = audioPlayer.mediaDuration
                            PlayBackState.PAUSED
                        }
                        else -> PlayBackState.IDLE
                    }
                }
                .onEach { playbackState = it }
                .launchIn(this)

            // flatMapLatest drops the running ticker as soon as isRecording turns false, so
            // sampling ends with the recording.
            snapshotFlow { isRecording }
                .flatMapLatest { isRecording ->
                    if (isRecording) {
                        tickerFlow(50.milliseconds)
                    } else {
                        emptyFlow()
                    }
                }
                .onEach {
                    // Read once per tick, so the waveform update and the limit check below use the
                    // same value.
                    recordingDuration = audioRecorder.getRecordingDuration()
                    audioWaveformState.update(
                        currentDuration = recordingDuration,
                        amplitude = audioRecorder.getAmplitude(),
                        startDuration = startDuration,
                    )

                    // Same stop sequence as StopRecording but with no minimum wait; clearing
                    // isRecording also ends this ticker.
                    if (recordingDuration > maxDuration) {
                        config.soundEffects.voiceNoteRecorded?.let {
                            soundPlayer.play(it.asAppSound())
                        }

                        // A null result from stopRecording leaves recording null and loads
                        // nothing, so there is nothing to play.
                        recording = audioRecorder.stopRecording()?.toUri()
                        recording?.let { audioPlayer.load(it) }

                        isRecording = false
                    }
                }
                .launchIn(this)

            // Samples the play position every 100 ms, and only while the player reports Playing.
            snapshotFlow { playbackState == PlayBackState.PLAYING }
                .flatMapLatest { isPlaybackState ->
                    if (isPlaybackState) {
                        tickerFlow(100.milliseconds)
                    } else {
                        emptyFlow()
                    }
                }
                .onEach { currentPlayTime = audioPlayer.currentPlaytime }
                .launchIn(this)
        }

        // Runs on leaving composition, stopping any recording still in progress and releasing the
        // player.
        DisposableEffect(Unit) {
            onDispose {
                audioRecorder.stopRecording()
                audioPlayer.close()
            }
        }

        // Rebuilt on every recomposition; the event lambda writes straight into the remembered
        // state above.
        return PendingVoiceNote.State(
            audioWaveformState = audioWaveformState,
            currentPlayTime = currentPlayTime,
            currentRecordingTime = recordingDuration,
            isRecording = isRecording,
            maxRecordingDuration = maxDuration,
            messageStyle = messageStyle.toDesign(),
            recording = recording,
            playBackState = playbackState,
            playbackDuration = playbackDuration,
        ) { event ->
            when (event) {
                is OnSendClick -> {
                    // Only pauses and resets; the recording Uri stays in state after a send.
                    audioPlayer.pause()
                    resetState()
                }

                is Cancel -> {
                    audioPlayer.pause()

                    // The delete runs in the composition scope while the state is reset at once.
                    scope.launch { audioRecorder.deleteRecording() }

                    resetState()
                }

                is StartRecording -> {
                    // Clears the previous take's waveform and timers before the recorder starts;
                    // isRecording is set before the launch, so the ticker starts sampling.
                    resetState()
                    isRecording = true

                    scope.launch { audioRecorder.startRecording() }
                }

                is StopRecording -> {
                    // Example: released at 40 ms, the recorder keeps running for 60 ms more;
                    // released at 2 s, the difference is negative and coerced to zero, so it stops
                    // at once.
                    scope.launch {
                        // Keep recording until the minimum duration is reached
                        val remainingTime = MIN_DURATION - recordingDuration
                        delay(remainingTime.coerceAtLeast(Duration.ZERO))

                        config.soundEffects.voiceNoteRecorded?.let {
                            soundPlayer.play(it.asAppSound())
                        }

                        recording = audioRecorder.stopRecording()?.toUri()

                        recording?.let { audioPlayer.load(it) }
                    }

                    // Cleared right away, before the launched stop runs, so the UI leaves the
                    // recording state while the recorder may still be filling the minimum time.
                    isRecording = false
                }

                is TogglePlayback -> {
                    // PAUSED and IDLE both call play with the recording; with no recording the
                    // toggle does nothing.
                    when (playbackState) {
                        PlayBackState.PLAYING -> audioPlayer.pause()
                        PlayBackState.PAUSED -> recording?.let { audioPlayer.play(it) }
                        PlayBackState.IDLE -> recording?.let { audioPlayer.play(it) }
                    }
                }

                is SeekTo -> {
                    audioPlayer.pause()
                    // Set directly so the shown position follows the drag; the playback ticker
                    // only runs while the player reports Playing.
                    currentPlayTime = event.duration
                    audioPlayer.seekTo(event.duration)
                }

                is PendingVoiceNote.Event.SeekComplete -> {
                    // Resumes playback after any seek, whether or not it was playing before
                    // SeekTo.
                    recording?.let { audioPlayer.play(it) }
                }
            }
        }
    }
}
