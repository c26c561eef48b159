/*
 * Parcelable emoji set with ordered categories plus an id-keyed map; when built by toCore, every
 * categorized emoji is also in that map.
 */
package fm.here.core.features.emoji.data

import android.os.Parcelable

import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap

import kotlinx.parcelize.Parcelize

@Parcelize
data class EmojiDataSet(
    val categories: List<EmojiCategory>,
    val emojiById: Map<String, EmojiData>,
) : Parcelable {
    companion object {
        /**
         * Set with no categories and no emojis, usable as a default value.
         */
        val EMPTY = EmojiDataSet(
            categories = emptyImmutableList(),
            emojiById = emptyImmutableMap(),
        )
    }
}
