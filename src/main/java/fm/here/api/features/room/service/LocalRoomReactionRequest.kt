package fm.here.api.features.room.service

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

// Null fields are left out of the encoded output.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
class LocalRoomReactionRequest(
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val reaction: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val customReaction: String? = null,
)
