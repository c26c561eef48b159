/*
 * Holds five serializable lists of chat appearance options in one object.
 */
package fm.here.api.features.chat.data

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs all five keys.
 */
@Serializable
data class ChatSkinOptionsResponse(
    val skins: List<ChatSkinOption>,
    val frames: List<ChatFrame>,
    val decorators: List<MessageDecorator>,
    val backgrounds: List<ChatBackground>,
    val particles: List<ChatParticles>,
)
