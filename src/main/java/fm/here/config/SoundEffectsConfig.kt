package fm.here.config

import kotlinx.serialization.Serializable

/** Optional sound effect for each app event; null when not set. */
@Serializable
data class SoundEffectsConfig(
    val inviteReceived: String? = null,
    val messageReceived: String? = null,
    val roomAddItem: String? = null,
    val roomJoin: String? = null,
    val roomLeave: String? = null,
    val roomMessage: String? = null,
    val roomTrash: String? = null,
    val roomWaitlist: String? = null,
    val userCardFanOut: String? = null,
    val voiceNoteRecorded: String? = null,
)
