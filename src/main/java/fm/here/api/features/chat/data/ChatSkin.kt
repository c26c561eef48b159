package fm.here.api.features.chat.data

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Null fields are never written, whatever the format's encodeDefaults setting.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ChatSkin(
    @EncodeDefault(EncodeDefault.Mode.NEVER) val id: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val name: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val background: ChatBackground? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val frame: ChatFrame? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val decorator: MessageDecorator? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("particle") val particles: ChatParticles? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val fonts: ChatFonts? = null
)
