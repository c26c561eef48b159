package fm.here.api.features.social.service

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault is an experimental serialization API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
class LocalSendRequest(
    val chatId: String,
    val type: String,
    val message: String,
    val messageId: String,
    // Left out of the request body entirely when there is no reply target.
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val repliedMessageId: String? = null,
)
