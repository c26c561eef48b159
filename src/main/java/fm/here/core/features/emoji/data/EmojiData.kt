/*
 * Parcelable emoji entry holding its id, name, keywords and skin variants.
 */
package fm.here.core.features.emoji.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class EmojiData(val id: String, val name: String, val keywords: List<String>, val skins: List<EmojiSkin>) : Parcelable
