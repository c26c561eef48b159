/*
 * Converts API sticker packs to core packs, turning each convertible URL into a Library emote
 * tagged with the pack id, and indexes lists of packs by id.
 */
package fm.here.core.features.emoji.data

import fm.here.core.data.toCore
import fm.here.core.data.toImmutableMap

import kotlinx.collections.immutable.PersistentMap

/**
 * When two packs share an id, associateBy keeps the last one.
 */
fun List<fm.here.api.features.emojis.data.StickerPack>.toCore(): PersistentMap<StickerPackId, StickerPack> =
  map { apiStickerPack ->
    apiStickerPack.toCore()
  }.associateBy { it.id }.toImmutableMap()

fun fm.here.api.features.emojis.data.StickerPack.toCore(): StickerPack {
  val id = this.id.toCore()
  val label = this.label
  // URLs that cannot be converted are skipped
  val emotes = this.urls.mapNotNull { url -> url.toCore() }.map { imageUrl ->
    Emote(imageUrl, EmoteType.Library, id)
  }
  return StickerPack(id, label, emotes)
}
