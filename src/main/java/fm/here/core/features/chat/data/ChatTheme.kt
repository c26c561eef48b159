/*
 * Parcelable chat theme pairing a legacy font with an optional skin.
 */
package fm.here.core.features.chat.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChatTheme(
    /** Use theme/skin if possible */
    val primaryFontLegacy: String?,
    val skin: ChatSkin?
) : Parcelable {
    val primaryFont: String?
        get() {
            // The skin's title font wins, and the legacy font is used when the skin, its fonts or
            // the title is null.
            return skin?.fonts?.title ?: primaryFontLegacy
        }

    companion object {
        val EMPTY = ChatTheme(primaryFontLegacy = null, skin = null)
    }
}
