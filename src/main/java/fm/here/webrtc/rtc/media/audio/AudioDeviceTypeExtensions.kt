/*
 * Converts integer device codes to AudioDeviceType through a lazily built code-to-entry map,
 * logging and returning UNKNOWN for unmatched codes.
 */
package fm.here.webrtc.rtc.media.audio

import timber.log.Timber

fun Int.toAudioDeviceType(): AudioDeviceType {
    return audioDeviceTypesByInt.getOrElse(this) {
        log.e("Unexpected AudioDeviceType: $this")

        AudioDeviceType.UNKNOWN
    }
}

private val log get() = Timber.tag("AudioDeviceType")

private val audioDeviceTypesByInt by lazy {
    AudioDeviceType.entries.associateBy { it.type }
}
