package fm.here.api.features.room.service

/**
 * One STUN or TURN URL; only TURN entries carry a username and credential.
 */
data class LocalIceServer(
    val url: String,
    val username: String?,
    val credential: String?,
)
