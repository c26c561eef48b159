/*
 * Decodes a spawn-camera reply: the JSON key cameraDocId holds the new camera's board element id,
 * read through BoardElementIdSerializer.
 */
package fm.here.api.features.room.data

import fm.here.api.data.BoardElementId
import fm.here.api.serializer.BoardElementIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpawnCameraResponse(
    @SerialName("cameraDocId")
    @Serializable(BoardElementIdSerializer::class)
    val cameraElementId: BoardElementId,
)
