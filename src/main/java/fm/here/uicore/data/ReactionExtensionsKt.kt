/*
 * Maps core reactions and reaction options onto design reactions, giving an emoji its value and a
 * custom reaction or emote its URL string.
 */
@file:JvmName("ReactionExtensionsKt")

package fm.here.uicore.data

import fm.here.core.data.ReactionOption
import fm.here.core.data.Reaction as CoreReaction
import fm.here.design.components.chat.Reaction as DesignReaction

public fun CoreReaction.toDesign(): DesignReaction = when (this) {
    is CoreReaction.Emoji -> DesignReaction.Emoji(
        emoji = emoji.value
    )
    is CoreReaction.Custom -> DesignReaction.Custom(
        imageUrl = imageUrl.stringValue
    )
    is CoreReaction.Unknown -> DesignReaction.Unknown
}

/**
 * An option is either an emoji or an emote, so it never yields Unknown.
 */
public fun ReactionOption.toDesign(): DesignReaction = when (this) {
    is ReactionOption.EmojiOption -> DesignReaction.Emoji(
        emoji = emoji.value
    )
    is ReactionOption.EmoteOption -> DesignReaction.Custom(
        imageUrl = emote.url.stringValue
    )
}
