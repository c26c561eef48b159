package fm.here.webrtc.data

import java.net.URI

@JvmInline
value class VideoServer(val name: String) {
  fun webSocketUrl(legacyPattern: String): String {
    // A bare host label is expanded through the legacy pattern; anything else is taken as a full URL.
    val value = if (name.matches(Regex("[A-Za-z0-9][A-Za-z0-9-]{0,62}"))) {
      require(legacyPattern.isNotBlank()) { "Missing legacy video server pattern" }
      legacyPattern.format(name)
    } else {
      name
    }
    val endpoint = URI(value)
    // Both paths must yield wss with a host, no user info or fragment; port -1 means none given.
    require(
      endpoint.scheme == "wss" &&
        !endpoint.host.isNullOrBlank() &&
        endpoint.rawUserInfo == null &&
        endpoint.rawFragment == null &&
        (endpoint.port == -1 || endpoint.port in 1..65535),
    ) {
      "Invalid secure Janus endpoint"
    }
    return value
  }
}
