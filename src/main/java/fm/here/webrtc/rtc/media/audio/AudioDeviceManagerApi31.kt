/*
 * Routes call audio on API 31 and later by selecting a concrete communication device instead of
 * flipping speaker and SCO flags. Every lookup takes availableCommunicationDevices and keeps only
 * sinks. Init enters communication mode, requests focus with a speech voice-communication request,
 * records the current device and moves off the earpiece. close abandons that same request, clears
 * the communication device and returns to MODE_NORMAL. Device callbacks refresh the available set
 * and, when autoSwitchAudioOut is set, pick the first present type in
 * PREFERRED_AUDIO_DEVICE_ORDER.
 */
package fm.here.webrtc.rtc.media.audio

import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import fm.here.webrtc.rtc.data.PeerConnectionConfig
import kotlinx.coroutines.flow.StateFlow
import org.webrtc.audio.AudioDeviceModule
import timber.log.Timber

/**
 * Audio Device Manager: Handles details of audio device switching and management.
 * API 31 version uses communication devices.
 */
class AudioDeviceManagerApi31(
    audioDeviceModule: AudioDeviceModule,
    private val audioManager: AudioManager,
    private val config: PeerConnectionConfig,
) : AudioDeviceManager(
    audioDeviceModule = audioDeviceModule,
    audioManager = audioManager,
) {
    /**
     * Device that was active before init, read only to choose the starting route.
     */
    private var initialCommunicationDevice: AudioDeviceInfo? = null

    /**
     * Built once so that close abandons exactly the request that init made.
     */
    private val audioFocusRequest: AudioFocusRequest = AudioFocusRequest
        .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .build(),
        )
        .build()

    override fun initAudioDeviceManager() {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.requestAudioFocus(audioFocusRequest)

        initialCommunicationDevice = audioManager.communicationDevice

        // If initial communication device is the earpiece, switch to the speaker
        if (initialCommunicationDevice?.type == AudioDeviceType.BUILTIN_EARPIECE.type) {
            // If no speaker sink is available, setAudioOut returns false and selectedAudioOutType
            // stays null.
            setAudioOut(AudioDeviceType.BUILTIN_SPEAKER)
        } else {
            // Null when there is no communication device or it has no type.
            selectedAudioOutType.value = initialCommunicationDevice?.type?.toAudioDeviceType()
        }

        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null)
    }

    override fun selectedAudioOutType(): StateFlow<AudioDeviceType?> {
        return selectedAudioOutType
    }

    override fun availableAudioDeviceTypes(): StateFlow<Set<AudioDeviceType>> {
        return audioOutDeviceTypes
    }

    override fun setAudioOut(audioOutType: AudioDeviceType): Boolean {
        val audioDevices = audioManager.availableCommunicationDevices.filter { it.isSink }
        // The first device of the requested type wins. For example, with two headsets that both
        // report BLUETOOTH_SCO, the one listed first is used.
        val matchingAudioDevice = audioDevices.firstOrNull { it.type == audioOutType.type }

        var result = false

        matchingAudioDevice?.let {
            log.i("Setting communication device to: ${it.productName}")
            // The selection changes only if the system accepts the device.
            result = audioManager.setCommunicationDevice(it)
            if (result) {
                selectedAudioOutType.value = audioOutType
            }
        }
        return result
    }

    override fun close() {
        super.close()

        audioManager.abandonAudioFocusRequest(audioFocusRequest)
        // Clears the choice rather than restoring initialCommunicationDevice.
        audioManager.clearCommunicationDevice()
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback)

        audioManager.mode = AudioManager.MODE_NORMAL
    }

    override fun handleAudioDeviceListUpdated() {
        val audioDevices = audioManager.availableCommunicationDevices.filter { it.isSink }

        log.i("Audio Device List Updated: ${audioDevices.joinToString { it.productName }}")

        // UNKNOWN is dropped. Unlike the older manager, the earpiece stays listed when a wired
        // headset is present.
        audioOutDeviceTypes.value = audioDevices
            .map { it.type.toAudioDeviceType() }
            .filter { it != AudioDeviceType.UNKNOWN }
            .toSet()

        if (config.autoSwitchAudioOut) {
            setPreferredAudioDevice()
        }
    }

    private fun setPreferredAudioDevice() {
        val audioDevices = audioManager.availableCommunicationDevices.filter { it.isSink }
        // mapNotNull keeps preference order. For example, with the speaker and BLUETOOTH_A2DP both
        // present, A2DP is chosen because it comes earlier. If nothing matches, the method returns
        // without changes.
        val matchingAudioDevice = PREFERRED_AUDIO_DEVICE_ORDER
            .mapNotNull { preferredAudioDevice ->
                audioDevices.firstOrNull { it.type == preferredAudioDevice.type }
            }
            .firstOrNull() ?: return

        if (audioManager.setCommunicationDevice(matchingAudioDevice)) {
            log.i("Setting communication device to: ${matchingAudioDevice.productName}")
            // Records the type of the actual device chosen.
            selectedAudioOutType.value = matchingAudioDevice.type.toAudioDeviceType()
        }
    }

    companion object {
        private val PREFERRED_AUDIO_DEVICE_ORDER = arrayOf(
            AudioDeviceType.WIRED_HEADSET,
            AudioDeviceType.WIRED_HEADPHONES,
            AudioDeviceType.BLE_HEADSET,
            AudioDeviceType.BLE_SPEAKER,
            AudioDeviceType.BLUETOOTH_SCO,
            AudioDeviceType.BLUETOOTH_A2DP,
            AudioDeviceType.HDMI,
            AudioDeviceType.USB_DEVICE,
            AudioDeviceType.DOCK,
            AudioDeviceType.USB_HEADSET,
            AudioDeviceType.BUILTIN_SPEAKER,
            AudioDeviceType.BUILTIN_EARPIECE,
        )

        /**
         * A getter, so each log call gets a fresh tag; Timber applies a tag only to the next call.
         */
        private val log get() = Timber.tag("AudioDeviceManager")
    }
}
