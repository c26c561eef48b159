package fm.here.ui.features.welcome

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import fm.here.design.theme.Icons
import fm.here.webrtc.rtc.media.audio.AudioDeviceType

// Picks the icon that matches the active audio output device.
@Composable
private fun audioIcon(device: AudioDeviceType?): Painter = when (device) {
  // A null device and any type not matched below fall back to the speaker icon.
  AudioDeviceType.BUILTIN_EARPIECE -> Icons.audioEarpiece
  AudioDeviceType.WIRED_HEADSET, AudioDeviceType.WIRED_HEADPHONES -> Icons.audioWiredHeadset
  // BLE and classic Bluetooth outputs share one icon.
  AudioDeviceType.BLE_HEADSET, AudioDeviceType.BLE_SPEAKER,
  AudioDeviceType.BLUETOOTH_SCO, AudioDeviceType.BLUETOOTH_A2DP -> Icons.audioBluetooth
  AudioDeviceType.USB_HEADSET, AudioDeviceType.USB_DEVICE,
  AudioDeviceType.USB_ACCESSORY -> Icons.audioUSB
  else -> Icons.audioSpeaker
}
