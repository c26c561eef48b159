/*
 * Overloaded factories pick the matching ReactionOption variant from the argument's type.
 */
package fm.here.core.data

import fm.here.core.features.emoji.data.Emote

fun ReactionOption(emoji: Emoji) = ReactionOption.EmojiOption(emoji)
fun ReactionOption(emote: Emote) = ReactionOption.EmoteOption(emote)
