/*
 * Base class for audio routing managers. It wraps a WebRTC AudioDeviceModule and the Android
 * AudioManager, and holds the selected output and the set of available outputs in state flows that
 * subclasses write and expose. Every device add or remove callback is forwarded to
 * handleAudioDeviceListUpdated. Subclasses register audioDeviceCallback in initAudioDeviceManager
 * and unregister it in close.
 */
package fm.here.webrtc.rtc.media.audio

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.webrtc.audio.AudioDeviceModule

/**
 * Audio Device Manager: Handles details of audio device switching and management.
 */
abstract class AudioDeviceManager(
    private val audioDeviceModule: AudioDeviceModule,
    private val audioManager: AudioManager
) {
    /**
     * Measures the recorded microphone samples; whoever builds the audio device module hands them
     * to it (JavaAudioDeviceModule.Builder.setSamplesReadyCallback).
     */
    val micLevelMeter = AudioLevelMeter()
    /**
     * Custom getter, so each read returns the meter's current level rather than a value cached at
     * construction.
     */
    val micLevel get() = micLevelMeter.level

    /**
     * Stays null until a subclass picks an output.
     */
    protected val selectedAudioOutType = MutableStateFlow<AudioDeviceType?>(null)
    protected val audioOutDeviceTypes = MutableStateFlow<Set<AudioDeviceType>>(emptySet())

    /**
     * Mutes or unmutes both the WebRTC module and the system microphone together; both APIs take a
     * mute flag, so the argument is inverted.
     */
    fun setMicrophoneEnabled(isEnabled: Boolean) {
        audioDeviceModule.setMicrophoneMute(!isEnabled)
        audioManager.setMicrophoneMute(!isEnabled)
    }

    fun toggleScreenshareMode(isScreenshare: Boolean) {
        // Screenshare uses MODE_NORMAL; any other case goes back to communication mode.
        audioManager.mode = if (isScreenshare) AudioManager.MODE_NORMAL else AudioManager.MODE_IN_COMMUNICATION
    }

    abstract fun selectedAudioOutType(): StateFlow<AudioDeviceType?>
    abstract fun availableAudioDeviceTypes(): StateFlow<Set<AudioDeviceType>>

    abstract fun setAudioOut(audioOutType: AudioDeviceType): Boolean

    protected abstract fun handleAudioDeviceListUpdated()

    /**
     * Adds and removes both trigger the same full re-query, and the passed arrays are ignored, so
     * subclasses rebuild their list from AudioManager each time.
     */
    protected val audioDeviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
            handleAudioDeviceListUpdated()
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
            handleAudioDeviceListUpdated()
        }
    }

    /**
     * Overrides call super.close to clear the system microphone mute; the module's own mute is
     * left as it is.
     */
    open fun close() {
        // Reset to defaults
        audioManager.isMicrophoneMute = false
    }

    abstract fun initAudioDeviceManager()
}
