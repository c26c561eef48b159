package fm.here.api.features.groups.data

import fm.here.api.features.chat.data.ChatSkin
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Opt-in covers the experimental EncodeDefault annotations, which decide per field whether default
 * values appear in the encoded request.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class UpdatableGroupTheme(
    // Always sent, even when it holds the default.
    @EncodeDefault
    val isCustom: Boolean = true,
    // Only sent when set.
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val skin: ChatSkin? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val primaryFont: String? = null,
)
