/*
 * Converts sticker pack ids between API and core forms by copying the token.
 */
package fm.here.core.features.emoji.data

fun fm.here.api.features.emojis.data.StickerPackId.toCore() = StickerPackId(this.token)
fun StickerPackId.toApi() = fm.here.api.features.emojis.data.StickerPackId(this.token)
