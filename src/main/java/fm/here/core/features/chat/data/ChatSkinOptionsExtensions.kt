/*
 * Converts an API skin-options response into core ChatSkinOptions by converting each list item.
 */
package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.ChatSkinOptionsResponse

fun ChatSkinOptionsResponse.toCore(): ChatSkinOptions {
    val skins = skins.map { it.toCore() }
    // Items whose toCore yields null are dropped here, while skins keep every item.
    val frames = frames.mapNotNull { it.toCore() }
    val backgrounds = backgrounds.mapNotNull { it.toCore() }
    val decorators = decorators.mapNotNull { it.toCore() }
    val particles = particles.mapNotNull { it.toCore() }

    return ChatSkinOptions(skins, frames, backgrounds, particles, decorators)
}
