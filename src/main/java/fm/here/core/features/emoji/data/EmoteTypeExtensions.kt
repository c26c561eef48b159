/*
 * Maps emote types both ways between the API enum and the core enum, pairing constants that share
 * a name.
 */
package fm.here.core.features.emoji.data

/**
 * This when has no else branch, so if the API enum gains a constant, this code fails to compile
 * until that constant is mapped.
 */
fun fm.here.api.features.emojis.data.EmoteType.toCore() = when (this) {
    fm.here.api.features.emojis.data.EmoteType.Custom -> EmoteType.Custom
    fm.here.api.features.emojis.data.EmoteType.Sticker -> EmoteType.Sticker
    fm.here.api.features.emojis.data.EmoteType.Library -> EmoteType.Library
    fm.here.api.features.emojis.data.EmoteType.Unknown -> EmoteType.Unknown
}

/**
 * Inverse of toCore, so a round trip returns the same constant.
 */
fun EmoteType.toApi() = when (this) {
    EmoteType.Custom -> fm.here.api.features.emojis.data.EmoteType.Custom
    EmoteType.Sticker -> fm.here.api.features.emojis.data.EmoteType.Sticker
    EmoteType.Library -> fm.here.api.features.emojis.data.EmoteType.Library
    EmoteType.Unknown -> fm.here.api.features.emojis.data.EmoteType.Unknown
}
