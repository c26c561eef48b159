/*
 * Parcelable value pairing an Emoji with its unified string, so it can travel between Android
 * components.
 */
package fm.here.core.features.emoji.data

import android.os.Parcelable
import fm.here.core.data.Emoji
import kotlinx.parcelize.Parcelize

@Parcelize
data class EmojiSkin(
    val native: Emoji,
    val unified: String,
) : Parcelable
