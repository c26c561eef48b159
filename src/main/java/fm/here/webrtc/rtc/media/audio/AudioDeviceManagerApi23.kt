/*
 * Routes call audio on older Android APIs by toggling the speakerphone and Bluetooth SCO flags on
 * AudioManager rather than choosing a specific device. initAudioDeviceManager saves the current
 * speaker and SCO flags, enters communication mode, takes transient focus and may pick a default
 * route. close writes those saved flags back, so the two calls are meant as a pair. Device
 * callbacks rebuild the available set and, when config.autoSwitchAudioOut is set, rerun the same
 * priority choice: wired, then Bluetooth, then speaker, then earpiece. setAudioOut maps a
 * requested type onto one of three routes.
 */
package fm.here.webrtc.rtc.media.audio

import android.media.AudioManager
import fm.here.webrtc.rtc.data.PeerConnectionConfig
import kotlinx.coroutines.flow.StateFlow
import org.webrtc.audio.AudioDeviceModule

class AudioDeviceManagerApi23(
    private val audioDeviceModule: AudioDeviceModule,
    private val audioManager: AudioManager,
    private val config: PeerConnectionConfig,
) : AudioDeviceManager(
    audioDeviceModule = audioDeviceModule,
    audioManager = audioManager,
) {

    /**
     * Snapshot taken in init and restored in close.
     */
    private var wasSpeakerOn = false
    private var wasBluetoothScoOn = false

    // Same listener instance for request and abandon, so focus is actually released.
    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { }

    override fun initAudioDeviceManager() {
        wasSpeakerOn = audioManager.isSpeakerphoneOn
        wasBluetoothScoOn = audioManager.isBluetoothScoOn
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION

        audioManager.requestAudioFocus(
            audioFocusChangeListener,
            AudioManager.STREAM_VOICE_CALL,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
        )

        // Only set the default audio device once if a previous device is unspecified.
        if (!wasSpeakerOn && !wasBluetoothScoOn) {
            setPreferredAudioDevice()
        }

        // Registered after the initial route is set, so list updates only start once init state is
        // in place.
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null)
    }

    override fun selectedAudioOutType(): StateFlow<AudioDeviceType?> {
        return selectedAudioOutType
    }

    override fun availableAudioDeviceTypes(): StateFlow<Set<AudioDeviceType>> {
        return audioOutDeviceTypes
    }

    override fun setAudioOut(audioOutType: AudioDeviceType): Boolean {
        // Unlike handleAudioDeviceListUpdated, UNKNOWN entries are not filtered out here.
        val audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            .toList()
            .map { it.type.toAudioDeviceType() }

        var success = false
        // Matches on the type code, and the first match wins. If no output of that type is
        // present, nothing changes and false is returned.
        audioDevices.firstOrNull { it.type == audioOutType.type }?.let {
            // All four Bluetooth kinds share one route, so requesting BLUETOOTH_A2DP still turns
            // SCO on.
            val shouldStartBluetoothPlayback = BLUETOOTH_DEVICES.contains(it)
            val shouldStartDefaultPlayback = WIRED_HEADSETS.contains(it) ||
                it == AudioDeviceType.BUILTIN_EARPIECE

            val shouldReplay = it == AudioDeviceType.BUILTIN_SPEAKER

            if (shouldStartBluetoothPlayback) {
                startBluetoothPlayback()
                success = true
            } else if (shouldStartDefaultPlayback) {
                startDefaultPlayback()
                success = true
            } else if (shouldReplay) {
                startSpeakerPlayback()
                success = true
            }

            // Types outside the three groups, such as HDMI, match no branch, so success stays
            // false and the selection is unchanged.
            if (success) {
                selectedAudioOutType.value = audioOutType
            }
        }

        return success
    }

    override fun handleAudioDeviceListUpdated() {
        var availableAudioDeviceList = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            .map { it.type.toAudioDeviceType() }
            .filter { it != AudioDeviceType.UNKNOWN }

        // if a headset is connected, remove the built in earpiece as an option
        if (isWiredAudioDeviceConnected(availableAudioDeviceList)) {
            availableAudioDeviceList = availableAudioDeviceList.filter { it != AudioDeviceType.BUILTIN_EARPIECE }
        }

        // toSet collapses duplicates. For example, two headsets that both report BLUETOOTH_SCO
        // appear only once.
        audioOutDeviceTypes.value = availableAudioDeviceList.toSet()

        // Without this flag only the list is refreshed, and the current route stays as it is even
        // if its device has gone.
        if (config.autoSwitchAudioOut) {
            setPreferredAudioDevice()
        }
    }

    override fun close() {
        super.close()

        // Revert to previous state.
        audioManager.stopBluetoothSco()
        audioManager.isSpeakerphoneOn = wasSpeakerOn
        audioManager.isBluetoothScoOn = wasBluetoothScoOn
        audioManager.abandonAudioFocus(audioFocusChangeListener)
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback)

        // The mode is set to NORMAL whatever it was before init, unlike the speaker and SCO flags,
        // which are restored.
        audioManager.mode = AudioManager.MODE_NORMAL
    }

    /**
     * Queries AudioManager directly instead of audioOutDeviceTypes, so the earpiece filter does
     * not apply here. The earpiece branch is reached only when no speaker is reported. The stored
     * type is a fixed representative of its group: with only USB_HEADSET connected, the selection
     * becomes WIRED_HEADSET, and with BLE_HEADSET it becomes BLUETOOTH_SCO.
     */
    private fun setPreferredAudioDevice() {
        val availableAudioDeviceList = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            .map { it.type.toAudioDeviceType() }

        if (isWiredAudioDeviceConnected(availableAudioDeviceList)) {
            startDefaultPlayback()
            selectedAudioOutType.value = AudioDeviceType.WIRED_HEADSET
        } else if (isBluetoothAudioDeviceConnected(availableAudioDeviceList)) {
            startBluetoothPlayback()
            selectedAudioOutType.value = AudioDeviceType.BLUETOOTH_SCO
        } else if (availableAudioDeviceList.contains(AudioDeviceType.BUILTIN_SPEAKER)) {
            startSpeakerPlayback()
            selectedAudioOutType.value = AudioDeviceType.BUILTIN_SPEAKER
        } else {
            startDefaultPlayback()
            selectedAudioOutType.value = AudioDeviceType.BUILTIN_EARPIECE
        }
    }

    companion object {
        /**
         * Membership list shared by setAudioOut and isBluetoothAudioDeviceConnected.
         */
        private val BLUETOOTH_DEVICES = listOf(
            AudioDeviceType.BLE_HEADSET,
            AudioDeviceType.BLE_SPEAKER,
            AudioDeviceType.BLUETOOTH_SCO,
            AudioDeviceType.BLUETOOTH_A2DP,
        )

        private val WIRED_HEADSETS = listOf(
            AudioDeviceType.WIRED_HEADSET,
            AudioDeviceType.WIRED_HEADPHONES,
            AudioDeviceType.USB_HEADSET,
        )
    }

    /**
     * Each of the three route helpers sets both flags, so switching routes never leaves speaker
     * and SCO on at the same time.
     */
    private fun startBluetoothPlayback() {
        audioManager.isSpeakerphoneOn = false
        audioManager.isBluetoothScoOn = true
        audioManager.startBluetoothSco()
    }

    private fun startSpeakerPlayback() {
        audioManager.isSpeakerphoneOn = true
        audioManager.isBluetoothScoOn = false
        audioManager.stopBluetoothSco()
    }

    /**
     * With speaker and SCO both off, routing is left to the system's default output for
     * communication mode.
     */
    private fun startDefaultPlayback() {
        audioManager.isSpeakerphoneOn = false
        audioManager.isBluetoothScoOn = false
        audioManager.stopBluetoothSco()
    }

    private fun isBluetoothAudioDeviceConnected(availableDevices: List<AudioDeviceType>): Boolean {
        return availableDevices.any { BLUETOOTH_DEVICES.contains(it) }
    }

    private fun isWiredAudioDeviceConnected(availableDevices: List<AudioDeviceType>): Boolean {
        return availableDevices.any { WIRED_HEADSETS.contains(it) }
    }
}
