/*
 * Serializable reply with a success flag; the room, call and media fields default to null, so
 * decoding accepts replies that omit them.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalCallMediaResponse(
    val success: Boolean,
    val roomId: String? = null,
    val callId: String? = null,
    val isAudioOn: Boolean? = null,
    val isVideoOn: Boolean? = null,
)
