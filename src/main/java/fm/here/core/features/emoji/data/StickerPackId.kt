/*
 * Wraps a sticker pack's string token in a parcelable inline class, with one shared EMPTY
 * instance.
 */
package fm.here.core.features.emoji.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
value class StickerPackId internal constructor(val token: String) : Parcelable {
  companion object {
    val EMPTY = StickerPackId("")
  }
}
