/*
 * Reply carrying a cardId that BoardIdSerializer decodes into a BoardId instead of using the
 * default serialization.
 */
package fm.here.api.features.profile.data

import fm.here.api.data.BoardId
import fm.here.api.serializer.BoardIdSerializer
import kotlinx.serialization.Serializable

@Serializable
data class CreateUserCardResponse(
    @Serializable(with = BoardIdSerializer::class)
    val cardId: BoardId,
)
