package fm.here.core.features.emoji.data

import android.os.Parcelable

import fm.here.core.data.emptyImmutableList

import kotlinx.parcelize.Parcelize

/**
 * Represents a collection of emotes belonging to a sticker pack
 * [id] - unique token for sticker pack
 * [label] - human-readable pack label
 * [emotes] - emotes contained in the pack
 */
@Parcelize
data class StickerPack internal constructor(
  val id: StickerPackId,
  val label: String,
  val emotes: List<Emote>
) : Parcelable {

  /**
   * EMPTY is a placeholder pack whose id is StickerPackId.EMPTY, with a blank label and no emotes.
   */
  companion object {
    val EMPTY = StickerPack(
      id = StickerPackId.EMPTY,
      label = "",

      emotes = emptyImmutableList()
    )
  }
}
