/*
 * Serializable category record pairing its EmojiCategoryId with the emoji id strings read from the
 * "emojis" key.
 */
package fm.here.api.features.emojis.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmojiCategory(
  val id: EmojiCategoryId,
  @SerialName("emojis") val emojiIds: List<String>
)
