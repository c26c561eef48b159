/*
 * Parcelable bundle of three lists: default emotes, the user's own emotes, and recent reaction
 * options.
 */
package fm.here.core.features.emoji.data

import android.os.Parcelable
import fm.here.core.data.ReactionOption
import fm.here.core.data.emptyImmutableList
import kotlinx.parcelize.Parcelize

@Parcelize
data class Emotes(
    val defaults: List<Emote>,
    val myEmotes: List<Emote>,
    val myRecents: List<ReactionOption>,
) : Parcelable {
    companion object {
        /**
         * Instance whose three lists are all empty.
         */
        val EMPTY = Emotes(
            defaults = emptyImmutableList(),
            myEmotes = emptyImmutableList(),
            myRecents = emptyImmutableList(),
        )
    }
}
