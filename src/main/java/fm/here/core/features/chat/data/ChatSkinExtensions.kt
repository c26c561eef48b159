/*
 * Builds core chat skins from two API shapes and turns them back into the API skin. Each optional
 * part goes to its own converter, and absent parts stay null. A particles config whose direction
 * is unknown becomes null, while the rest of the skin is kept.
 */
package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.ChatSkin as ApiChatSkin
import fm.here.api.features.chat.data.ChatSkinOption

/**
 * A missing API name becomes an empty string.
 */
fun ApiChatSkin.toCore() = ChatSkin(
    id = id,
    name = name ?: "",
    background = background?.toCore(),
    frame = frame?.toCore(),
    particles = particles?.toCore(),
    decorator = decorator?.toCore(),
    fonts = fonts?.toCore(),
)

fun ChatSkinOption.toCore() = ChatSkin(
    id = id,
    name = name,
    background = background?.toCore(),
    frame = frame?.toCore(),
    particles = particles?.toCore(),
    decorator = decorator?.toCore(),
    fonts = fonts?.toCore(),
)

fun ChatSkin.toApi() = ApiChatSkin(
    id = id,
    name = name,
    background = background?.toApi(),
    frame = frame?.toApi(),
    particles = particles?.toApi(),
    decorator = decorator?.toApi(),
    fonts = fonts?.toApi(),
)

/**
 * Counts fields that differ from pre, ignoring name and comparing fonts only by section, system
 * and title. With pre null, every non-null field counts, so EMPTY against null gives 0.
 */
fun ChatSkin.countChanges(pre: ChatSkin?) = listOf(
    id != pre?.id,
    background != pre?.background,
    frame != pre?.frame,
    particles != pre?.particles,
    decorator != pre?.decorator,
    fonts?.section != pre?.fonts?.section,
    fonts?.system != pre?.fonts?.system,
    fonts?.title != pre?.fonts?.title
).count { it }
