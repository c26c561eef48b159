/*
 * Models a reaction as either an emoji or an emote, each parcelable through @Parcelize.
 */
package fm.here.core.data

import android.os.Parcelable
import fm.here.core.features.emoji.data.Emote
import kotlinx.parcelize.Parcelize

sealed interface ReactionOption : Parcelable {
    @Parcelize
    data class EmojiOption(val emoji: Emoji) : ReactionOption

    @Parcelize
    data class EmoteOption(val emote: Emote) : ReactionOption
}
