/*
 * Parcelable core model of an emote: its image URL, its kind, and an optional sticker pack id.
 */
package fm.here.core.features.emoji.data

import android.os.Parcelable
import fm.here.core.data.Url
import kotlinx.parcelize.Parcelize

@Parcelize
data class Emote(
    val url: Url,
    val type: EmoteType,
    val stickerPackId: StickerPackId?,
) : Parcelable {
    companion object {
        /**
         * Default instance with an empty URL, the Unknown type and no sticker pack.
         */
        val EMPTY = Emote(
            url = Url.EMPTY,
            type = EmoteType.Unknown,
            stickerPackId = null,
        )
    }
}
