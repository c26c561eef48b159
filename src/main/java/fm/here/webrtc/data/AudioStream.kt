/*
 * Separates microphone audio from screen-share audio, each carrying only its user's id.
 */
package fm.here.webrtc.data

import fm.here.base.data.UserId

sealed class AudioStream : MediaStream {
  data class MicStream(override val userId: UserId) : AudioStream()
  data class ScreenAudioStream(override val userId: UserId) : AudioStream()
}
