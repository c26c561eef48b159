/*
 * Field-less serializable class named "Mute", so it encodes as an empty object.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Mute")
class RoomMicrophoneOff
