package fm.here.api.features.room.service

/**
 * userId defaults to an empty string, never null, when not supplied.
 */
class LocalCallSettings(
    val server: String,
    val iceServers: List<LocalIceServer>,
    val userId: String = "",
) {
    // True if any ICE server is a TURN relay
    val hasRelay: Boolean
        get() = iceServers.any { it.url.startsWith("turn:") || it.url.startsWith("turns:") }
}
