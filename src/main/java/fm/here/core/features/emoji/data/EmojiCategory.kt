/*
 * Parcelable pairing of a category id with its emojis, in order.
 */
package fm.here.core.features.emoji.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class EmojiCategory(
    val id: EmojiCategoryId,
    val emojis: List<EmojiData>,
) : Parcelable
