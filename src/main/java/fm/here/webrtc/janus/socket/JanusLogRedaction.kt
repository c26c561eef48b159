/*
 * Masks the string values of JSON "sdp" and "candidate" fields as "<redacted>", including values
 * with escaped quotes.
 */
package fm.here.webrtc.janus.socket

internal object JanusLogRedaction {
    private val sensitiveValue = Regex("\"(sdp|candidate)\"\\s*:\\s*\"(?:[^\"\\\\]|\\\\.)*\"")

    fun redact(message: String): String =
        sensitiveValue.replace(message) { match -> "\"${match.groupValues[1]}\":\"<redacted>\"" }
}
