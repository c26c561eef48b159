package fm.here.api.features.social.service

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

// Optional fields are left out of the encoded output while they are null.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
class LocalMediaSendRequest(
    val chatId: String,
    val type: String,
    val messageId: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val imageUrl: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val storagePath: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val url: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val repliedMessageId: String? = null,
)
