/*
 * Serializable request body pairing a call id with desired audio and video on/off flags.
 */
package fm.here.api.features.room.service

import kotlinx.serialization.Serializable

@Serializable
class LocalCallMediaRequest(val callId: String, val isAudioOn: Boolean, val isVideoOn: Boolean)
