package fm.here.api.features.room.service

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

// Optional fields are left out of the output entirely when they are null.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
class LocalElementAddRequest(
    val kind: String,
    val width: Double,
    val height: Double,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val storagePath: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val url: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val webp: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val mp4: String? = null,
)
