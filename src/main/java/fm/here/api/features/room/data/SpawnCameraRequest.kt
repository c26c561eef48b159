/*
 * Request body describing a user's camera and microphone state in a room. It sends roomId under
 * the key currentBoardId and writes uid and roomId through custom serializers, alongside fixed
 * Android device descriptions.
 */
package fm.here.api.features.room.data

import fm.here.api.data.BoardId
import fm.here.api.serializer.BoardIdSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpawnCameraRequest(
    @Serializable(with = UserIdSerializer::class)
    val uid: UserId,
    @SerialName("currentBoardId")
    @Serializable(with = BoardIdSerializer::class)
    val roomId: BoardId,
    val isVideoOn: Boolean,
    val isAudioOn: Boolean
) {
    // Fixed client description; serialized, but not part of copy/equals/hashCode/toString
    val platform: String = "Android"
    /**
     * These names are constants, so every request reports the same camera and mic whatever
     * hardware is in use.
     */
    val videoDeviceName: String = "AndroidCamera"
    val audioDeviceName: String = "AndroidMic"
}
