/*
 * Serializable record of one emoji: its id, name, keywords and a list of EmojiSkin values.
 */
package fm.here.api.features.emojis.data

import kotlinx.serialization.Serializable

@Serializable
data class EmojiData(
  val id: String,
  val name: String,
  val keywords: List<String>,
  val skins: List<EmojiSkin>
)
