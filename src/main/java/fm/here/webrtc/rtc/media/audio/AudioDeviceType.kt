/*
 * Names platform audio device kinds by integer code, each entry carrying the code that
 * toAudioDeviceType uses for reverse lookup.
 */
package fm.here.webrtc.rtc.media.audio

enum class AudioDeviceType(val type: Int) {
    UNKNOWN(0),
    BUILTIN_EARPIECE(1),
    BUILTIN_SPEAKER(2),
    WIRED_HEADSET(3),
    WIRED_HEADPHONES(4),
    LINE_ANALOG(5),
    LINE_DIGITAL(6),
    BLUETOOTH_SCO(7),
    BLUETOOTH_A2DP(8),
    HDMI(9),
    HDMI_ARC(10),
    USB_DEVICE(11),
    USB_ACCESSORY(12),
    DOCK(13),
    FM(14),
    BUILTIN_MIC(15),
    FM_TUNER(16),
    TV_TUNER(17),
    TELEPHONY(18),
    AUX_LINE(19),
    IP(20),
    BUS(21),
    USB_HEADSET(22),
    HEARING_AID(23),
    BUILTIN_SPEAKER_SAFE(24),
    REMOTE_SUBMIX(25),
    BLE_HEADSET(26),
    BLE_SPEAKER(27),
    /**
     * Code 28 has no entry, so converting 28 yields UNKNOWN.
     */
    HDMI_EARC(29),
}
